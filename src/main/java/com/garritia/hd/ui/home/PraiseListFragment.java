/*
 * Lists the users who liked one share, reading the share id from the fragment arguments and
 * loading a single request that is neither cached nor refreshed automatically.
 */
package com.garritia.hd.ui.home;

import android.view.View;

import com.garritia.hd.adapter.FriendV2Adapter;
import com.garritia.hd.base.BaseListFragment;
import com.garritia.hd.entity.User;
import com.garritia.hd.view.recycler.BaseQuickAdapter;

import java.util.List;
import java.util.Map;

/**
 * 点赞用户列表
 */

public class PraiseListFragment extends BaseListFragment {

    @Override
    protected BaseQuickAdapter createAdapter(List data) {
        return createUserAdapter(data);
    }

    @Override
    protected Class<User> getItemClass() {
        return User.class;
    }

    @Override
    protected String getUrl() {
        return "/api/praise/users";
    }

    @Override
    protected boolean shouldCache() {
        return false;
    }

    /**
     * The shareId argument is required: missing arguments throw, and a missing key sends 0. The
     * base parameter step is not called here.
     */
    @Override
    protected Map prepareParams(Map params) {
        params.put("shareId", getArguments().getLong("shareId"));
        return params;
    }

    protected FriendV2Adapter createUserAdapter(List<User> data) {
        return new FriendV2Adapter(activity, data);
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public boolean shouldAutoRefresh() {
        return false;
    }
}
