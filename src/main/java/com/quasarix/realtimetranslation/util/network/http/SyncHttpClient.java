package com.quasarix.realtimetranslation.util.network.http;

import android.content.Context;

import com.quasarix.realtimetranslation.util.SharedPreferencesSettings;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The blocking HTTP client the actions run on a worker thread. Every request carries the stored
 * login token (pref tokenid) as its Authorization header.
 */
public class SyncHttpClient {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private final Context context;

    public SyncHttpClient(Context context) {
        this.context = context;
    }

    public String get(Context context, String url, Header[] headers, RequestParams params) throws HttpException {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Header header : headers) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        return execute(builder);
    }

    public String post(String url) throws HttpException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(new byte[0], null)));
    }

    public String post(Context context, String url, RequestParams params) throws HttpException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.params.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return execute(new Request.Builder().url(url).post(form.build()));
    }

    public String post(Context context, String url, HttpEntity entity, String contentType) throws HttpException {
        try {
            byte[] body = EntityUtils.toByteArray(entity);
            return execute(new Request.Builder().url(url).post(RequestBody.create(body, MediaType.parse(contentType))));
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    private String execute(Request.Builder builder) throws HttpException {
        String token = new SharedPreferencesSettings(context).getPreferenceValue("tokenid", "");
        builder.header("Authorization", token);
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpException("HTTP " + response.code());
            }
            return response.body().string();
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }
}
