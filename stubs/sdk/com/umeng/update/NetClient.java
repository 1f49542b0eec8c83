package com.umeng.update;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Stand-in for umeng update's network client (not served by any registry): POSTs a request (UpdateRequest)
 * synchronously, so call it off the main thread.
 */
abstract class NetClient {

    private static final String TAG = "UmengUpdate";
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    /**
     * Whether a request that failed is sent a second time.
     */
    public abstract boolean retriesOnFailure();

    /**
     * The body of the reply, or null when the request fails.
     */
    public byte[] post(UpdateRequest request) {
        for (int attempts = retriesOnFailure() ? 2 : 1; attempts > 0; attempts--) {
            Request httpRequest = new Request.Builder().url(request.url()).post(request.body()).build();
            try (Response response = client.newCall(httpRequest).execute()) {
                if (response.isSuccessful()) {
                    return response.body().bytes();
                }
                Log.i(TAG, "HTTP " + response.code() + " from " + request.url());
            } catch (IOException e) {
                Log.i(TAG, "request to " + request.url() + " failed: " + e);
            }
        }
        return null;
    }

    /**
     * The reply's JSON object made into a type (through its JSONObject constructor), or null when the
     * request fails or the reply is not such an object.
     */
    public <T> T post(UpdateRequest request, Class<T> type) {
        byte[] body = post(request);
        if (body == null) {
            return null;
        }
        try {
            return type.getConstructor(JSONObject.class).newInstance(new JSONObject(new String(body, "UTF-8")));
        } catch (Exception e) {
            Log.i(TAG, "unreadable reply from " + request.url() + ": " + e);
            return null;
        }
    }
}
