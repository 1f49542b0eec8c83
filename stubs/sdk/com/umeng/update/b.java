package com.umeng.update;

import android.util.Log;

/**
 * Stand-in for umeng update's log helper (not served by any registry).
 */
class b {
    static void c(String tag, String msg) {
        Log.i(tag, msg);
    }
}
