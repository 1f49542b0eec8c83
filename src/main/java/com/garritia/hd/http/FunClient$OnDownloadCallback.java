package com.garritia.hd.http;

import java.io.File;

public interface FunClient$OnDownloadCallback{
    void onStart();
    /**
     * Receives the downloaded file; the parameter name suggests an APK, but any file passes
     * through.
     */
    void onFinish(File apkFile);
}
