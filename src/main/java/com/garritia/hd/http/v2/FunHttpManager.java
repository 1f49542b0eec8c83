/*
 * Provides one shared helper for HTTP calls, uploads and downloads. Form POSTs built by
 * PostBuilder run on a shared OkHttpClient. Their parsed results are posted to a main-thread
 * Handler, and each posted callback is recorded by request id in pendingTasks so it can be
 * withdrawn before it runs. File uploads go through the upload SDK's UploadManager, which first
 * fetches an upload token from the server when none is cached, and all uploads poll one shared
 * cancelled flag. Downloads write into the app's download directory and report back on the main
 * thread. A custom client only takes effect if getInstanceWithClient is the first call, because
 * later calls reuse the first instance.
 */
package com.garritia.hd.http.v2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.garritia.hd.base.FunApp;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.ACache;
import com.garritia.hd.utils.AppUtils;
import com.garritia.hd.utils.FileUtil;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.Logger;
import com.garritia.hd.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function: 单例模式
 */

public class FunHttpManager {
    /**
     * Guards only the first creation of the instance in getInstanceWithClient.
     */
    private static Object lock = new Object();

    private OkHttpClient httpClient;

    /**
     * Volatile so the unlocked first check in getInstanceWithClient sees a fully constructed
     * instance.
     */
    private static volatile FunHttpManager instance = null;

    private Handler handler;

    /**
     * Maps a request id to its posted but not yet run callback; a second post with the same id
     * replaces the entry, so only the latest one can be found by cancelRequest.
     */
    public SparseArray<Runnable> pendingTasks;

    /**
     * One flag shared by every upload: uploadFile resets it to false, and cancel or cancelAll set
     * it to true, which the SDK reads through each upload's cancellation signal.
     */
    boolean cancelled;

     /**
      * Holds the cached upload tokens under the keys qiniu_token_avatar and qiniu_token_share.
      */
     ACache cache;
     UploadManager uploadManager;
    private FunHttpManager(OkHttpClient httpClient) {
        if(httpClient == null){
            this.httpClient = new OkHttpClient.Builder().addInterceptor(new LoggerInterceptor("OKHttp", true)).build();
        }else {
            this.httpClient = httpClient;
        }
        initialize();
    }

    /**
     * 初始化
     */
    private void initialize() {
        // Bound to the main looper, so every result, error and download callback runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)        //分片上传时，每片的大小
                .putThreshhold(512 * 1024)    // 启用分片上传阀值
                .connectTimeout(20)           // 链接超时
                .responseTimeout(60)          // 服务器响应超时
                .zone(new FixedZone(new String[]{System.getProperty("hd.server", "http://app.example:8080").replaceFirst("^[a-z]+://", "")}))  // 上传到 hd.server 同一源（host:port，http）
                .build();
        uploadManager = new UploadManager(config);
        cache = ACache.getInstance(FunApp.getInstance());
        pendingTasks = new SparseArray<Runnable>();
    }

    /**
     * 获取实例
     */
    public final static FunHttpManager getInstanceWithClient(OkHttpClient httpClient) {
        // Double-checked locking: the lock is only taken while no instance exists yet.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The client argument is used only here, so it is ignored once an instance
                    // exists.
                    instance = new FunHttpManager(httpClient);
                }
            }
        }
        return instance;
    }

    public final static FunHttpManager getInstance() {
        // Passes null, so if this is the first call the default logging client is built.
        return getInstanceWithClient(null);
    }

    public Handler getHandler() {
        return handler;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * 获取PostBuilder
     */
    public PostBuilder newPostBuilder() {
        return new PostBuilder();
    }

    /**
     * 异步请求
     */
    public void enqueue(final FunClient.OnResponse response, final RequestGen gen) {
        // Both callbacks run on an OkHttp worker thread, which is why results go through
        // postResult and postError instead of calling the listener directly.
        httpClient.newCall(gen.getRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(response, gen.getRequestId(), 2007);
            }

            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                // Reads the whole body as UTF-8 before parsing it.
                String strResult = new String(httpResponse.body().bytes(), "utf-8");
                Result result = null;
                try {
                    // A parse exception or a null result both end as error 2007 on the listener.
                    result = JsonUtils.parseResult(strResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                    postError(response, gen.getRequestId(), 2007);
                    return;
                }
                if (result == null) {
                    postError(response, gen.getRequestId(), 2007);
                    return;
                }
                // token 过期
                if (result.getStatus() == 4002) {
                    postError(response, gen.getRequestId(), 4002);
                    return;
                }
                // With a null listener a successful result is dropped.
                if (response != null)
                    postResult(response, result, gen.getRequestId());
            }
        });
    }

    /**
     * 回调请求结果
     */
    private void postResult(final FunClient.OnResponse response, final Result result, final int requestId) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                response.onResponse(requestId, result);
                pendingTasks.remove(requestId);
            }
        };
        // Registered before posting, so a cancelRequest issued before the runnable runs can still
        // find and remove it; the runnable clears its own entry after the listener returns.
        pendingTasks.put(requestId, r);
        getHandler().post(r);
    }

    /**
     * 失败回调
     */
    private void postError(final FunClient.OnResponse response, final int requestId, final int errorCode) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // Status 4002 never reaches the listener; it shows a toast and starts a new login
                // instead, and every other case reports 2007 to onError.
                if(errorCode==4002){
                    ToastUtil.showToast(FunApp.getInstance(), "登录过期，请重新登录");
                    AppUtils.reLogin(FunApp.getInstance());
                }else{
                    response.onError(requestId, 2007);
                }
                pendingTasks.remove(requestId);
            }
        };
        pendingTasks.put(requestId, r);
        getHandler().post(r);
    }

    /**
     * 上传文件
     * @param type
     * @param file
     */
    public void uploadFile(final int type,final File file,final FunClient.OnUpLoad load) {
        Log.e("uploadfile",file.toString()+"#####"+type);
        // Cleared at the start of each upload so an earlier cancel does not stop this one.
        cancelled = false;
        // Thrown before the try block, so it reaches the caller rather than an onError callback.
        if(load==null){
            throw new IllegalArgumentException("七牛token获取参数错误");
        }
        final UpCompletionHandler completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                Log.e("funhttpManger0000000", key +"***" + response + info.toString());
                if (info.isOK()) {
                    try {
                        // On success the "key" field of the upload response is passed on as the
                        // url.
                        String url = response.getString("key");
                        load.onSuccess(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("funhttpManger111", e.getMessage());
                        load.onError("图片上传失败");
                    }
                }else{
                    Log.e("funhttpManger22222", "noOK***************************");
                    load.onError("图片上传失败");
                }
            }
        };
        try {
            String token;
            // Type 0 uses the avatar token and type 1 the share token; any other type throws
            // inside the try and ends in load.onError("上传图片失败").
            if(type==0){
                token = cache.getAsString("qiniu_token_avatar");
            }else if(type==1){
                token = cache.getAsString("qiniu_token_share");
            }else{
                throw new IllegalArgumentException("七牛token获取参数错误");
            }
            if(token!=null){
                Logger.debugWithTag("UPLOAD", "获取缓存中的TOKEN");
                // The cancellation signal reads the shared flag each time the SDK polls it, so a
                // later cancel still stops this upload.
                uploadManager.put(file, null, token, completionHandler, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return cancelled;
                    }
                }));
            }else{
                // No cached token: the request id is set to the type, and bucketName is "avatar"
                // for type 0 and "body" for type 1.
                newPostBuilder().addParam("bucketName", type == 0 ? "avatar" : "body").setPath("/api/common/get_uptoken").setRequestId(type).build().execute(new FunClient.OnResponse() {
                    @Override
                    public void onResponse(int requestId, Result result) {
                        if (result.isSuccess()) {
                            try {
                                String tokenStr = result.getData().getString("uponToken");
                                Logger.debugWithTag("UPLOAD", "获取服务器中的TOKEN");
                                if(type==0){
                                    // Stored with 900 as its lifetime argument so later uploads of
                                    // the same type can skip this request while the cache keeps
                                    // it.
                                    cache.put("qiniu_token_avatar",tokenStr, 900);
                                }else{
                                    cache.put("qiniu_token_share",tokenStr, 900);
                                }
                                uploadManager.put(file, null, tokenStr, completionHandler, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
                                    @Override
                                    public boolean isCancelled() {
                                        return cancelled;
                                    }
                                }));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A success reply without an uponToken reports the server's extra
                                // text.
                                load.onError(result.getExtra());
                            }
                        }else{
                            load.onError(result.getExtra());
                        }
                    }

                    @Override
                    public void onError(int requestCode, int errorCode) {
                        // Network or parse failures while fetching the token end here.
                        load.onError("token获取失败");
                    }
                });
            }
        } catch (Exception e) {
            load.onError("上传图片失败");
        }
    }

    /**
     * 下载
     * @param url
     * @param callback
     */
    public final void download(String url,final FunClient.OnDownloadCallback callback) {
        File path = FunApp.getInstance().getDownloadDir();
        if (!path.exists())
            path.mkdirs();
        // The name comes from the URL, so the same URL always maps to the same local file.
        final File target = new File(path, FileUtil.fileNameFromUrl(url));
        if (target.exists()) {
            // An existing file is reported at once on the caller's thread, with no request and no
            // Handler post.
            callback.onFinish(target);
        }else{
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            // Tags the call with its URL.
            builder.tag(url);
            getInstance().getHttpClient().newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postDownloadFailure(callback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error status or a broken stream keeps no file, which would later pass for a
                    // finished download.
                    if (!response.isSuccessful()) {
                        response.close();
                        postDownloadFailure(callback);
                        return;
                    }
                    InputStream in = response.body().byteStream();
                    // Creates or truncates the target before any bytes are copied.
                    FileOutputStream fos = new FileOutputStream(target);
                    try {
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        while ((ch = in.read(buf)) != -1) {
                            fos.write(buf, 0, ch);
                            fos.flush();
                        }
                    } catch (IOException e) {
                        target.delete();
                        postDownloadFailure(callback);
                        return;
                    } finally {
                        fos.close();
                        in.close();
                    }
                    // Reached only after both streams are closed and the copy finished without an
                    // exception.
                    postDownloadSuccess(callback, target);
                }
            });
        }
    }

    private void postDownloadFailure(final FunClient.OnDownloadCallback callback) {
        // Posted to the same Handler as request callbacks, so cancelAll also drops pending
        // download callbacks.
        getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }

    private void postDownloadSuccess(final FunClient.OnDownloadCallback callback, final File f) {
        getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(f);
            }
        });
    }
    /**
     * 取消请求
     * @param requestId
     */
    public void cancelRequest(int requestId) {
        // Withdraws only a callback that has not run yet; the HTTP call itself is left running.
        Runnable r = pendingTasks.get(requestId);
        if (r != null) {
            getHandler().removeCallbacks(r);
            pendingTasks.remove(requestId);
        }
    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {
        // Drops every runnable waiting on the Handler, including error and download callbacks,
        // then flags uploads to stop.
        getHandler().removeCallbacksAndMessages(null);
        pendingTasks.clear();
        cancelled = true;
    }
    public void setCancelled(boolean flag) {
        cancelled = flag;
    }

    /**
     * 取消上传
     */
    public void cancel() {
        // Affects uploads only; queued request callbacks still run.
        setCancelled(true);
    }
}
