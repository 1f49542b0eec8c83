package com.garritia.hd.ui.home;

import android.content.Intent;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.entity.User;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;

/**
 * Praise-avatar tap: opens that user's profile.
 */
class DiscoverAdapter$7 implements View.OnClickListener {
    final DiscoverAdapter adapter;
    final User user;

    DiscoverAdapter$7(DiscoverAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
            ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
            return;
        }
        // Tapping your own avatar does nothing, so no profile screen is opened for the current
        // user.
        if (user.getUserId() != Configuration.getId()) {
            Intent intent = new Intent(adapter.context, UserInfoActivity.class);
            intent.putExtra("user", user);
            adapter.context.startActivity(intent);
        }
    }
}
