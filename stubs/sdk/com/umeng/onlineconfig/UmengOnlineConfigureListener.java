package com.umeng.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for umeng onlineconfig's listener (not served by any registry): receives the parameters the
 * server sent, on the main thread.
 */
public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject json);
}
