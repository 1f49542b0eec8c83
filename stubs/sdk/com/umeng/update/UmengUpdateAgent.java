package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for umeng's update agent (not served by any registry): update(Context) runs the check of UpdateChecker
 * (form POST "package", "version_code" to {@code <hd.server>/api/check_app_update}) on a background thread
 * and reports the status to the listener on the main thread (0 newer version, 1 none, 2 not on Wi-Fi
 * while only Wi-Fi is allowed, 3 request failed); with auto-popup on, a newer version is also shown in a
 * dialog whose button opens its download path.
 */
public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private static volatile UmengUpdateListener listener;
    private static volatile boolean updateOnlyWifi = true;
    private static volatile boolean updateAutoPopup = true;
    private static volatile boolean updateCheckConfig = true;

    /**
     * Restores the default settings: only on Wi-Fi, auto-popup, configuration check, no listener.
     */
    public static void setDefault() {
        listener = null;
        updateOnlyWifi = true;
        updateAutoPopup = true;
        updateCheckConfig = true;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /**
     * Whether update() first checks the integration (the UMENG_APPKEY meta-data) and logs what is missing.
     */
    public static void setUpdateCheckConfig(boolean checkConfig) {
        updateCheckConfig = checkConfig;
    }

    /**
     * Whether a newer version is shown in a dialog (when update() was given an Activity).
     */
    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    /**
     * Whether the check only runs on Wi-Fi (otherwise it reports status 2).
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(final Context context) {
        final Context app = context.getApplicationContext();
        if (updateCheckConfig && UpdateConfig.getAppkey(app).length() == 0) {
            Log.i(TAG, "UMENG_APPKEY meta-data is missing from the manifest");
        }
        if (updateOnlyWifi && !isOnWifi(app)) {
            report(context, 2, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateResponse response = new UpdateChecker(app).check();
                report(context, response == null ? 3 : response.hasUpdate ? 0 : 1, response);
            }
        }, TAG).start();
    }

    private static boolean isOnWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static void report(final Context context, final int status, final UpdateResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener current = listener;
                if (current != null) {
                    current.onUpdateReturned(status, response);
                }
                if (status == 0 && updateAutoPopup && context instanceof Activity
                        && !((Activity) context).isFinishing()) {
                    showUpdateDialog((Activity) context, response);
                }
            }
        });
    }

    private static void showUpdateDialog(final Activity activity, final UpdateResponse response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setNegativeButton("以后再说", null);
        if (!TextUtils.isEmpty(response.path)) {
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
                }
            });
        }
        builder.show();
    }
}
