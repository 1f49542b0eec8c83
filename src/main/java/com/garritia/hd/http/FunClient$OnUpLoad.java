package com.garritia.hd.http;

public interface FunClient$OnUpLoad {
    /**
     * On success only the uploaded file's URL is delivered, not a full Result.
     */
    void onSuccess(String fileUrl);
    void onError(String msg);
}
