// Stand-in for com.lidroid.xutils (http.RequestParams) written from its callers.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Headers and multipart fields of one request. */
public class RequestParams {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<Map.Entry<String, File>> files = new ArrayList<>();
    private final Map<String, String> fields = new LinkedHashMap<>();

    /** Sets a header, replacing an earlier value of the same name. */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        files.add(new AbstractMap.SimpleImmutableEntry<>(name, file));
    }

    public void addBodyParameter(String name, String value) {
        fields.put(name, value);
    }

    public Map<String, String> getFields() {
        return Collections.unmodifiableMap(fields);
    }

    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    public List<Map.Entry<String, File>> getFiles() {
        return Collections.unmodifiableList(files);
    }
}
