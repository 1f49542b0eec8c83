package com.umeng.update;

/**
 * Stand-in for umeng update's listener (not served by any registry): status 0 = a newer version, 1 = none,
 * 2 = not checked because only Wi-Fi is allowed and the device is not on it, 3 = the request failed.
 * Called on the main thread.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
