package com.garritia.hd.ui.home;

import android.content.Intent;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.entity.Share;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;

/**
 * Photo tap: opens the detail screen; it does nothing but show a toast when offline.
 */
class DiscoverAdapter$1 implements View.OnClickListener {
    final DiscoverAdapter adapter;
    final Share share;

    DiscoverAdapter$1(DiscoverAdapter adapter, Share share) {
        this.adapter = adapter;
        this.share = share;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
            ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
            return;
        }
        Intent intent = new Intent(adapter.context, DetailActivity.class);
        intent.putExtra("id", share.getId());
        intent.putExtra("share", share);
        // True only when the feed is on page 1.
        intent.putExtra("page", adapter.page == 1);
        adapter.context.startActivity(intent);
    }
}
