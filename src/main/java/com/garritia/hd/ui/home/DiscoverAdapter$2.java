package com.garritia.hd.ui.home;

import android.content.Intent;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.entity.Share;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;

/**
 * "More comments" tap: opens the same detail screen as a photo tap, with the same extras.
 */
class DiscoverAdapter$2 implements View.OnClickListener {
    final DiscoverAdapter adapter;
    final Share share;

    DiscoverAdapter$2(DiscoverAdapter adapter, Share share) {
        this.adapter = adapter;
        this.share = share;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
            ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
            return;
        }
        // Sent both as "id" and inside the serialized share.
        long shareId = share.getId();
        Intent intent = new Intent(adapter.context, DetailActivity.class);
        intent.putExtra("id", shareId);
        intent.putExtra("share", share);
        intent.putExtra("page", adapter.page == 1);
        adapter.context.startActivity(intent);
    }
}
