/*
 * Collects a path, form parameters, an optional tag and a request id, then turns them into a
 * form-encoded POST wrapped in a KernelCall. Setters return this so calls can be chained, and
 * setPath must be called before build.
 */
package com.garritia.hd.http.v2;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostBuilder {
    private String url;
    /**
     * Stays 0 unless setRequestId is called.
     */
    private int requestId;
    private Object tag;
    private Map<String, Object> params;

    /**
     * 设置请求路径
     */
    public PostBuilder setPath(String url) {
        this.url = (System.getProperty("hd.server", "http://app.example:8080") + "/bodyapi").concat(url);
        return this;
    }

    /**
     * 添加请求参数
     */
    public PostBuilder addParam(String key, Object value) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put(key, value);
        return this;
    }

    /**
     * 设置请求参数
     */
    public PostBuilder setParams(Map<String, Object> params) {
        // A null map becomes an empty one, so later addParam calls still work.
        this.params = params == null ? new HashMap<String, Object>() : params;
        return this;
    }

    /**
     * 设置tag标记
     */
    public PostBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }
    public KernelCall build() {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                Object obj = params.get(key);
                // Null values are skipped and every other value is sent as its toString text.
                if (obj != null) {
                    builder.add(key, obj.toString());
                }
            }
        }
        // Without setPath there is no url, so build fails here.
        if (url == null)
            throw new IllegalArgumentException("必须设置url");
        FormBody body= builder.build();
        Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
        if (tag != null)
            requestBuilder.tag(tag);
        return new KernelCall(new RequestGen(requestBuilder.build(), requestId));
    }

    public PostBuilder setRequestId(int requestId) {
        this.requestId = requestId;
        return this;
    }
}
