package com.umeng.update;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Stand-in for umeng update's network client (not served by any registry): POSTs a request (r)
 * synchronously, so call it off the main thread.
 */
abstract class g {

    private static final String TAG = "UmengUpdate";
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    /**
     * Whether a request that failed is sent a second time.
     */
    public abstract boolean a();

    /**
     * The body of the reply, or null when the request fails.
     */
    public byte[] a(r request) {
        for (int attempts = a() ? 2 : 1; attempts > 0; attempts--) {
            Request httpRequest = new Request.Builder().url(request.url()).post(request.body()).build();
            try (Response response = client.newCall(httpRequest).execute()) {
                if (response.isSuccessful()) {
                    return response.body().bytes();
                }
                b.c(TAG, "HTTP " + response.code() + " from " + request.url());
            } catch (IOException e) {
                b.c(TAG, "request to " + request.url() + " failed: " + e);
            }
        }
        return null;
    }

    /**
     * The reply's JSON object made into a type (through its JSONObject constructor), or null when the
     * request fails or the reply is not such an object.
     */
    public <T> T a(r request, Class<T> type) {
        byte[] body = a(request);
        if (body == null) {
            return null;
        }
        try {
            return type.getConstructor(JSONObject.class).newInstance(new JSONObject(new String(body, "UTF-8")));
        } catch (Exception e) {
            b.c(TAG, "unreadable reply from " + request.url() + ": " + e);
            return null;
        }
    }
}
