package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for umeng's online configuration agent (not served by any registry): fetches the app's
 * parameters from the stand-in server (form POST "appkey" to {@code <hd.server>/api/online_config}, the
 * reply a flat JSON object of strings), keeps them in the SharedPreferences "umeng_onlineconfig", and hands
 * the reply to the listener on the main thread. hd.server is the Java system property, default
 * http://app.example:8080.
 */
public class OnlineConfigAgent {

    private static final String TAG = "OnlineConfigAgent";
    private static final String PREFS = "umeng_onlineconfig";
    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private volatile boolean debugMode;
    private volatile UmengOnlineConfigureListener listener;

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    /**
     * When on, fetch failures and replies are logged.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        this.listener = listener;
    }

    public void removeOnlineConfigListener() {
        listener = null;
    }

    /**
     * Fetches the parameters in the background; the kept ones are replaced by the reply.
     */
    public void updateOnlineConfig(Context context) {
        final Context app = context.getApplicationContext();
        String server = System.getProperty("hd.server", "http://app.example:8080");
        Request request = new Request.Builder().url(server + "/api/online_config")
                .post(new FormBody.Builder().add("appkey", appKey(app)).build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (debugMode) {
                    Log.w(TAG, "online config request failed", e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final JSONObject json = new JSONObject(response.body().string());
                    SharedPreferences.Editor editor = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        editor.putString(key, json.optString(key));
                    }
                    editor.commit();
                    if (debugMode) {
                        Log.d(TAG, "online config: " + json);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UmengOnlineConfigureListener current = listener;
                            if (current != null) {
                                current.onDataReceived(json);
                            }
                        }
                    });
                } catch (JSONException e) {
                    onFailure(call, new IOException(e));
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * The kept value of key, or "" when the server has not sent it.
     */
    public String getConfigParams(Context context, String key) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * The app key from the manifest meta-data UMENG_APPKEY, or "".
     */
    private static String appKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object key = info.metaData == null ? null : info.metaData.get("UMENG_APPKEY");
            return key == null ? "" : key.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
