package com.umeng.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for umeng update's configuration (not served by any registry): which channel the check uses
 * and the app key.
 */
public class UpdateConfig {

    /** The stand-in server answers in plain JSON; the encrypted protobuf channel is not used. */
    private static final boolean ENCRYPTED_CHANNEL = false;

    /**
     * Whether the check goes over the encrypted protobuf channel (UpdateChecker then decrypts the reply with the app key).
     */
    public static boolean isEncryptedChannel() {
        return ENCRYPTED_CHANNEL;
    }

    /**
     * The app key from the manifest meta-data UMENG_APPKEY, or "".
     */
    public static String getAppkey(Context context) {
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
