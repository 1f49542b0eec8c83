package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * Stand-in for umeng update's check request (not served by any registry): the URL, re-pointed at the
 * hd.server setting (Java system property, default http://app.example:8080), and the form fields
 * "package" and "version_code" (the installed versionCode).
 */
class UpdateRequest {

    private final Context context;
    private HttpUrl url;

    UpdateRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Sets the URL: the given one with its scheme, host and port replaced by the hd.server setting.
     */
    void setUrl(String url) {
        HttpUrl server = HttpUrl.parse(System.getProperty("hd.server", "http://app.example:8080"));
        this.url = HttpUrl.parse(url).newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    /**
     * The serial number of the next encrypted reply, kept in SharedPreferences "umeng_update".
     */
    int serialNo() {
        return context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE).getInt("umeng_update_serialno", 1);
    }

    HttpUrl url() {
        return url;
    }

    RequestBody body() {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
        return new FormBody.Builder()
                .add("package", context.getPackageName())
                .add("version_code", String.valueOf(versionCode))
                .build();
    }
}
