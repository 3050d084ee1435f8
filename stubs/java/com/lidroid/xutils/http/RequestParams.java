// Stands in for xUtils 2.x (not served anywhere): query-string and body parameters, and files for a multipart body.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void addQueryStringParameter(List<NameValuePair> params) {
        queryParams.addAll(params);
    }

    public void addBodyParameter(List<NameValuePair> params) {
        bodyParams.addAll(params);
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryParams;
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFiles() {
        return files;
    }
}
