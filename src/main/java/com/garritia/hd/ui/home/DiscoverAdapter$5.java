package com.garritia.hd.ui.home;

import android.content.Intent;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.entity.Share;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;

/**
 * Comment button: opens the detail screen, which is where comments are entered.
 */
class DiscoverAdapter$5 implements View.OnClickListener {
    final DiscoverAdapter adapter;
    final Share share;

    DiscoverAdapter$5(DiscoverAdapter adapter, Share share) {
        this.adapter = adapter;
        this.share = share;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
            ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
            return;
        }
        // A share that still needs to be bought cannot be commented on, which also blocks reaching
        // the detail screen from this button.
        if (share.isNeedPay()) {
            ToastUtil.showToast(adapter.context, "需要购买写真后才能评价");
            return;
        }
        Intent intent = new Intent(adapter.context, DetailActivity.class);
        intent.putExtra("id", share.getId());
        intent.putExtra("share", share);
        intent.putExtra("page", adapter.page == 1);
        adapter.context.startActivity(intent);
    }
}
