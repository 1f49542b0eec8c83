/*
 * Reapplies the withdraw button's visibility on MessageRecordFragment whenever the online config
 * delivers data. The received JSON itself is not read.
 */
package com.garritia.hd.ui.message;

import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

class OnlineConfigChangeListener implements UmengOnlineConfigureListener {
    final MessageRecordFragment fragment;

    OnlineConfigChangeListener(MessageRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataReceived(JSONObject jsonObject) {
        fragment.updateWithdrawVisibility();
    }
}
