/*
 * Pairs a built OkHttp request with the integer id the manager uses to track and cancel its
 * callback.
 */
package com.garritia.hd.http.v2;

import okhttp3.Request;

/**
 * @function: 请求生成类
 */

public class RequestGen {
    private Request request;
    private int requestId;
    public RequestGen(Request request, int requestId) {
        this.request = request;
        this.requestId = requestId;
    }
    public Request getRequest() {
        return request;
    }
    public int getRequestId() {
        return requestId;
    }
}
