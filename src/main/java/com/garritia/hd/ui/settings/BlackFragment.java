/*
 * Lists users from /api/friendship/black_list through the shared list-fragment base, parsing each
 * item as a User and showing it with BlackV2Adapter. Automatic refresh and caching are both turned
 * off. Tapping an entry opens that user's profile, subject to the checks in onItemClick.
 */
package com.garritia.hd.ui.settings;

import android.content.Intent;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.adapter.BlackV2Adapter;
import com.garritia.hd.base.BaseListFragment;
import com.garritia.hd.entity.User;
import com.garritia.hd.ui.personal.UserInfoActivity;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.view.recycler.BaseQuickAdapter;

import java.util.List;

public class BlackFragment extends BaseListFragment<BaseQuickAdapter<User>, User> {
    @Override
    protected Class<User> getItemClass() {
        return User.class;
    }

    @Override
    protected BaseQuickAdapter<User> createAdapter(List<User> dataList) {
        return createBlackAdapter(dataList);
    }

    protected BlackV2Adapter createBlackAdapter(List<User> list) {
        return new BlackV2Adapter(activity, list);
    }

    @Override
    protected String getUrl() {
        return "/api/friendship/black_list";
    }

    @Override
    public boolean shouldAutoRefresh() {
        return false;
    }

    @Override
    protected boolean shouldCache() {
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        User user = dataList.get(position);
        // The network check runs first, so a tap while offline only shows the toast, whichever
        // entry was tapped.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            showToast(activity.getString(R.string.network_not_open));
            return;
        }
        // An entry whose id matches Configuration.getId() does nothing. Any other entry opens
        // UserInfoActivity with the User passed as the user extra.
        if (user.getUserId() != Configuration.getId()) {
            Intent intent = new Intent(activity, UserInfoActivity.class);
            intent.putExtra("user", user);
            activity.startActivity(intent);
        }
    }

}
