package com.garritia.hd.ui.home;

import com.garritia.hd.R;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;

import java.util.ArrayList;

/**
 * Handles the share-users request; on success the list is replaced, not appended, so repeated
 * refreshes never duplicate users.
 */
class BoListActivity$2 implements FunClient.OnResponse {
    final BoListActivity activity;

    BoListActivity$2(BoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(int i, Result result) {
        try {
            if (result.isSuccess()) {
                // The "list" field of the data object is parsed as User items.
                ArrayList newUsers = JsonUtils.getInstance()
                        .parseArray(result.getData().getString("list"), User.class);
                // Cleared and refilled in place because the adapter holds this same list instance.
                activity.users.clear();
                activity.users.addAll(newUsers);
                activity.adapter.notifyDataSetChanged();
            } else {
                activity.showToast("" + result.getExtra());
            }
        } catch (Exception e) {
        } finally {
            activity.refreshLayout.setRefreshing(false);
            DialogUtils.dismissDialog(activity.dialog);
        }
    }

    @Override
    public void onProgress(int i, int i1) {
        // This callback is treated as a load failure: it stops the spinner, shows an error and
        // closes the dialog.
        activity.refreshLayout.setRefreshing(false);
        activity.showToast(activity.getString(R.string.friend_load_error));
        DialogUtils.dismissDialog(activity.dialog);
    }
}
