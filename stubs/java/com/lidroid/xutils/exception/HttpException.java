// Stands in for xUtils 2.x (not served anywhere): handed to RequestCallBack.onFailure when no answer came.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
