// Stand-in for com.lidroid.xutils (http.client.HttpRequest) written from its callers.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
