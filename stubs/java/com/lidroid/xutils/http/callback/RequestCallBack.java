// Stands in for xUtils 2.x (not served anywhere): HttpUtils.send calls one of these on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** The server answered (any status code). */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** No answer came (refused, timed out, broken connection). */
    public abstract void onFailure(HttpException error, String msg);
}
