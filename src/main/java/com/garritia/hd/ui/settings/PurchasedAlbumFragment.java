/*
 * Lists Share items from /api/share/paid_share through the shared list-fragment base, rendered
 * with DiscoverAdapter; tapping an item does nothing.
 */
package com.garritia.hd.ui.settings;

import android.view.View;

import com.garritia.hd.base.BaseListFragment;
import com.garritia.hd.entity.Share;
import com.garritia.hd.ui.home.DiscoverAdapter;
import com.garritia.hd.view.recycler.BaseQuickAdapter;

import java.util.List;

/**
 * 已购权益
 */
public class PurchasedAlbumFragment extends BaseListFragment<BaseQuickAdapter<Share>, Share> {
    @Override
    protected Class<Share> getItemClass() {
        return Share.class;
    }

    @Override
    protected BaseQuickAdapter<Share> createAdapter(List<Share> dataList) {
        return createDiscoverAdapter(dataList);
    }

    @Override
    protected String getUrl() {
        return "/api/share/paid_share";
    }

    /**
     * Builds the adapter that createAdapter returns, so overriding this one method changes how the
     * list is rendered.
     */
    protected DiscoverAdapter createDiscoverAdapter(List<Share> list) {
        return new DiscoverAdapter(activity, list, 0);
    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
