// Stands in for xUtils 2.x (not served anywhere): the status code and body text of an answered request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
