package com.garritia.hd.http;

import com.garritia.hd.http.v2.FunHttpManager;

import java.io.File;
import java.util.Map;

/**
 * Lazily created singleton; the null check is unsynchronized, so two threads racing on first use
 * can each build an instance.
 */
public class FunClient {
    private static FunClient instance;

    private FunClient() {
    }

    public static final FunClient getInstance() {
        if (instance == null) {
            instance = new FunClient();
        }
        return instance;
    }

    /**
     * Static, so it needs no instance; every call is a POST tagged with its url, and type comes
     * back as requestType in the response.
     */
    public static void request(int type, String url, Map<String, Object> requestParams, final FunClient$OnResponse response) {
        FunHttpManager.getInstance().newPostBuilder()
                .id(type)
                .params(requestParams)
                .url(url)
                .tag((Object) url)
                .build().execute(response);
    }

    /**
     * Unlike request and download, upload needs the instance from getInstance().
     */
    public void upload(int type, File file, FunClient$OnUpLoad response) {
        FunHttpManager.getInstance().uploadFile(type, file, response);
    }
    public static final void download(String url, FunClient$OnDownloadCallback callback) {
        FunHttpManager.getInstance().download(url, callback);
    }
}
