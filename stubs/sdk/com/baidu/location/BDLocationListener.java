package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (not served by any registry): receives each fix
 * LocationClient reports, on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
