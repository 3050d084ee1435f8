// Stands in for xUtils 2.x (not served anywhere): only the request methods that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    private HttpRequest() {
    }
}
