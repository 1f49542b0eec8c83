package com.garritia.hd.ui.home;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh handler that simply repeats the activity's request.
 */
class BoListActivity$1 implements SwipeRefreshLayout.OnRefreshListener {
    final BoListActivity activity;

    BoListActivity$1(BoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadData();
    }
}
