/*
 * Shows the users who praised one share, using the id passed in the "shareId" intent extra. A
 * missing extra reads as -1, and the screen then closes without loading. Otherwise a loading
 * dialog is shown and HttpRequest.getPraiseUsers is sent with one shared UsersResponse listener.
 * Pull-to-refresh sends the same request again. Every reply, success or error, stops the refresh
 * spinner and dismisses the dialog. A successful reply also replaces the contents of the list the
 * adapter displays.
 */
package com.garritia.hd.ui.home;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.garritia.hd.R;
import com.garritia.hd.adapter.FriendAdapter;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;

import java.util.ArrayList;

public class BoListActivity extends BaseActivity {

    SwipeRefreshLayout refreshLayout;

    ArrayList<User> users;
    FriendAdapter adapter;
    private ListView listView;
    private View emptyView;

    private long shareId;
    Dialog dialog;

    /**
     * Built once when the activity is created and reused for every load. The first load and each
     * refresh therefore end in the same callbacks.
     */
    private FunClient.OnResponse responseListener = new UsersResponse(this);

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bo_list;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.friend_bo_text);
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void initContent() {
        users = new ArrayList<>();
        adapter = new FriendAdapter(this, users);
        listView.setAdapter(adapter);
        // -1 stands for "no id given". In that case the activity finishes and no dialog or request
        // is made.
        shareId = getIntent().getLongExtra("shareId", -1);
        if (shareId == -1) {
            finish();
        } else {
            dialog = DialogUtils.showMessageDialog(this, getString(R.string.loading_data), false);
            loadData();
        }
    }

    /**
     * Relies on shareId, which initContent reads before the first call, so the refresh listener
     * must not fire before initContent has run.
     */
    final void loadData() {
        HttpRequest.getPraiseUsers(shareId, responseListener);
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
    }

    static class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final BoListActivity activity;

        RefreshListener(BoListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            activity.loadData();
        }
    }

    static class UsersResponse implements FunClient.OnResponse {
        final BoListActivity activity;

        UsersResponse(BoListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(int requestCode, Result result) {
            try {
                if (result.isSuccess()) {
                    // The JSON array is read from the "list" field of the result data. A missing
                    // field or malformed text throws here and is handled by the catch below.
                    ArrayList newUsers = JsonUtils.getInstance()
                            .parseArray(result.getData().getString("list"), User.class);
                    // Clearing and refilling the same list object keeps the adapter's reference
                    // valid, so notifyDataSetChanged shows the new rows.
                    activity.users.clear();
                    activity.users.addAll(newUsers);
                    activity.adapter.notifyDataSetChanged();
                } else {
                    // Concatenating with "" means a null extra still produces a non-null toast
                    // text.
                    activity.showToast("" + result.getExtra());
                }
            } catch (Exception e) {
            } finally {
                // Runs on success, on a failed result and after a swallowed parse exception. In
                // each case the spinner and dialog end while the old rows stay visible.
                activity.refreshLayout.setRefreshing(false);
                DialogUtils.dismissDialog(activity.dialog);
            }
        }

        @Override
        public void onError(int requestCode, int errorCode) {
            // Network-level failure: the current rows are kept and only the load-error toast is
            // shown.
            activity.refreshLayout.setRefreshing(false);
            activity.showToast(activity.getString(R.string.friend_load_error));
            DialogUtils.dismissDialog(activity.dialog);
        }
    }
}
