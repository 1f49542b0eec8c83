package com.garritia.hd.ui.home;

import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.Result;

/**
 * The row changes only after the server reports success; on failure nothing local changes.
 */
class DiscoverAdapter$3$1 implements FunClient.OnResponse {
    final DiscoverAdapter$3 parent;

    DiscoverAdapter$3$1(DiscoverAdapter$3 parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(int i, Result result) {
        if (result.isSuccess()) {
            // A single toggle flips the state that decided which endpoint was called.
            parent.adapter.togglePraise(parent.share, parent.button, parent.avatarLayout, parent.countButton, parent.countLayout);
        }
    }

    @Override
    public void onProgress(int what, int progress) {}
}
