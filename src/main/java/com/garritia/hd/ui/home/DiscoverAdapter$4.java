package com.garritia.hd.ui.home;

import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.base.UIHelper;
import com.garritia.hd.entity.Share;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.ToastUtil;

/**
 * Praise-count tap: opens the list of users who praised this share.
 */
class DiscoverAdapter$4 implements View.OnClickListener {
    final DiscoverAdapter adapter;
    final Share share;

    DiscoverAdapter$4(DiscoverAdapter adapter, Share share) {
        this.adapter = adapter;
        this.share = share;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.isNetworkAvailable(adapter.context)) {
            ToastUtil.showToast(adapter.context, adapter.context.getString(R.string.network_error));
            return;
        }
        // Only the share id is passed, so the list screen loads its own data.
        UIHelper.showPraiseList(adapter.context, share.getId());
    }
}
