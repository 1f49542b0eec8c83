/*
 * Routes app requests to FunHttpManager: request sends a POST with a request id, a parameter map
 * and a path, while upload and download hand off a file or a URL, and results come back through
 * the nested callback interfaces. request and download are static, while upload needs the lazily
 * created instance from getInstance.
 */
package com.garritia.hd.http;

import com.garritia.hd.http.v2.FunHttpManager;

import java.io.File;
import java.util.Map;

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
     * The url doubles as the request tag, and type is handed back to the callback as the request
     * id.
     */
    public static void request(int type, String url, Map<String, Object> requestParams, final FunClient.OnResponse response) {
        FunHttpManager.getInstance().newPostBuilder()
                .setRequestId(type)
                .setParams(requestParams)
                .setPath(url)
                .setTag(url)
                .build().execute(response);
    }

    public void upload(int type, File file, FunClient.OnUpLoad response) {
        FunHttpManager.getInstance().uploadFile(type, file, response);
    }
    public static final void download(String url, FunClient.OnDownloadCallback callback) {
        FunHttpManager.getInstance().download(url, callback);
    }

    public interface OnResponse {
        void onResponse(int requestType, Result result);

        void onError(int requestId, int errorCode);
    }

    public interface OnUpLoad {
        void onSuccess(String fileUrl);
        void onError(String msg);
    }

    public interface OnDownloadCallback{
        void onFailure();
        /**
         * Receives the downloaded file.
         */
        void onFinish(File file);
    }
}
