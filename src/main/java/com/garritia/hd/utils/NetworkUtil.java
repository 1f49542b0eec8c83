package com.garritia.hd.utils;

import android.content.Context;

/**
 * Network state checks.
 */
public class NetworkUtil {

    /**
     * Whether there is an active, available network (same as AppUtils.isNetworkAvailable).
     */
    public static boolean isNetworkAvailable(Context context) {
        // Delegates entirely; change the check in AppUtils.
        return AppUtils.isNetworkAvailable(context);
    }
}
