package com.garritia.hd.ui.home;

import android.content.Intent;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.entity.Share;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;

/**
 * Avatar tap: opens the poster's profile.
 */
class DiscoverAdapter$6 implements View.OnClickListener {
    final DiscoverAdapter adapter;
    final Share share;

    DiscoverAdapter$6(DiscoverAdapter adapter, Share share) {
        this.adapter = adapter;
        this.share = share;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
            ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
            return;
        }
        // Anonymous shares (type 1) never reveal the poster, even though the user object is
        // present.
        if (share.getShareType() == 1) {
            ToastUtil.showToast(adapter.context, "匿名发图无法查看用户详细信息");
            return;
        }
        Intent intent = new Intent(adapter.context, UserInfoActivity.class);
        intent.putExtra("user", share.getUser());
        adapter.context.startActivity(intent);
    }
}
