// Stands in for xUtils 2.x (not served anywhere): asynchronous HTTP over HttpURLConnection. The request runs on a
// background thread; the callback runs on the main thread. POST bodies are urlencoded, or multipart/form-data
// when a file was added.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private int connectTimeout = 15000;
    private int soTimeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                final ResponseInfo<String> info = execute(method, url, params);
                // Every status code, 4xx and 5xx included, reaches onSuccess in this stub, and
                // onStart is never called; xUtils 2.x calls onStart first and reports a status of
                // 300 or more through onFailure with an HttpException.
                mainHandler.post(() -> callBack.onSuccess(info));
            } catch (final IOException e) {
                final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                mainHandler.post(() -> callBack.onFailure(new HttpException(e), msg));
            }
        });
    }

    private ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException {
        String query = params == null ? "" : encode(params.getQueryStringParams());
        if (query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(soTimeout);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST && params != null) {
                conn.setDoOutput(true);
                if (params.getFiles().isEmpty()) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(encode(params.getBodyParams()).getBytes("UTF-8"));
                    out.close();
                } else {
                    String boundary = "----xutils" + Long.toHexString(System.nanoTime());
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    writeMultipart(out, boundary, params);
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : new String(readAll(in), charset(conn.getContentType()));
            return new ResponseInfo<String>(code, text);
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
            if (p.getValue() != null) {
                sb.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream out, String boundary, RequestParams params) throws IOException {
        for (NameValuePair p : params.getBodyParams()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            out.write((p.getValue() == null ? "" : p.getValue()).getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> f : params.getFiles().entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                    + "\"; filename=\"" + f.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(readAll(new FileInputStream(f.getValue())));
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String charset(String contentType) {
        int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        return at < 0 ? "UTF-8" : contentType.substring(at + 8).split(";")[0].trim().replace("\"", "");
    }
}
