/*
 * Shows the shares from followed users at a fixed endpoint, in the same adapter as the discover
 * feed with list mode 0. Over EventBus it reacts to three SimpleEvent codes. Code 0 with level 1
 * scrolls to the top. Code 2, a new share, scrolls to the top and reloads. Code 3 reloads.
 */
package com.garritia.hd.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseListFragment;
import com.garritia.hd.entity.Share;
import com.garritia.hd.entity.event.SimpleEvent;
import com.garritia.hd.view.recycler.BaseQuickAdapter;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFollowFragment extends BaseListFragment {

    @Override
    protected BaseQuickAdapter createAdapter(List data) {
        return createFollowAdapter(data);
    }

    @Override
    protected Class<Share> getItemClass() {
        return Share.class;
    }

    @Override
    protected String getUrl() {
        return "/api/share/follow_timeline";
    }

    protected DiscoverAdapter createFollowAdapter(List<Share> data) {
        return new DiscoverAdapter(activity, data, 0);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(activity)
                .color(Color.parseColor("#c8c8c8"))
                .sizeResId(R.dimen.item_share_wid)
                .build();
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Arguments start as an empty Bundle, so getArguments is non-null for later readers.
     */
    public static HomeFollowFragment newInstance() {
        Bundle args = new Bundle();
        HomeFollowFragment fragment = new HomeFollowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so events still arrive while the page is off
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Level 1 is the value HomeFragment posts when the follow title is tapped while already
     * selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scrollToTopEvent(SimpleEvent event) {

        if (event.code == 0) {
            if (event.level == 1) {
                scrollToTop();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewShareCreatedEvent(SimpleEvent e) {
        // Scrolls first so the reloaded list opens at the newest item. HomeFragment switches to
        // this page on the same event.
        if (e.code == 2) {
            scrollToTop();
            refreshDelayed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(SimpleEvent event) {

        if (event.code == 3) {
            refreshDelayed();
        }

    }

}
