package com.garritia.hd.http;

public interface FunClient$OnResponse {
    /**
     * requestType is the id given to FunClient.request, so one listener can tell several calls
     * apart.
     */
    void onResponse(int requestType, Result result);

    void onProgress(int progress, int total);
}
