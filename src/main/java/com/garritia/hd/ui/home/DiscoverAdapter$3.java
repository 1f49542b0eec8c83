package com.garritia.hd.ui.home;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garritia.hd.R;
import com.garritia.hd.entity.Share;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Like button: asks the server to add or cancel praise depending on the current state.
 */
class DiscoverAdapter$3 implements View.OnClickListener {
    final Button button;
    final Share share;
    final Button countButton;
    final DiscoverAdapter adapter;
    final LinearLayout avatarLayout;
    final LinearLayout countLayout;

    DiscoverAdapter$3(DiscoverAdapter adapter, Share share, Button button, LinearLayout layout, Button countButton, LinearLayout countLayout) {
        this.adapter = adapter;
        this.share = share;
        this.button = button;
        this.avatarLayout = layout;
        this.countButton = countButton;
        this.countLayout = countLayout;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
            ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
            return;
        }
        // Shares that still need to be bought cannot be praised; the check runs before any
        // request.
        if (share.isNeedPay()) {
            ToastUtil.showToast(adapter.context, "购买写真后才能赞");
            return;
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("access_token", Configuration.getToken());
        parameters.put("shareId", share.getId());
        // The endpoint is chosen from isPraise at tap time; the local state flips only once the
        // reply comes back.
        FunClient.request(0x03E9, share.isPraise() ? "/api/praise/cancel" : "/api/praise/add", parameters, new DiscoverAdapter$3$1(this));
    }
}
