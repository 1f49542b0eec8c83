/*
 * A user-search screen: both the search button and any editor action on the input call search.
 * search checks the name and the network, hides the keyboard, shows a loading dialog and sends the
 * request under REQUEST_SEARCH. searchCallback dismisses that dialog; on success it replaces the
 * adapter's list with the parsed users and shows the empty text when none came back. loadingDialog
 * is the state shared between search and the callback, and onDestroy cancels by the same request
 * code.
 */
package com.garritia.hd.ui.friend;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.adapter.FriendV2Adapter;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.http.v2.FunHttpManager;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.UIUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找用户: searches users by name with HttpRequest.searchUser and lists them with
 * FriendV2Adapter (follow/unfollow button, avatar opens the user's page).
 */
public class FriendV2Activity extends BaseActivity {

    /**
     * Every search uses this one code, so onDestroy can cancel whatever search is in flight; the
     * callback does not check requestCode.
     */
    private static final int REQUEST_SEARCH = 1031;

    private EditText searchInput;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private FriendV2Adapter adapter;
    Dialog loadingDialog;

    @Override
    protected String getTitleText() {
        return "查找用户";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_friend_v2;
    }

    @Override
    protected void initViews() {
        searchInput = (EditText) findViewById(R.id.et_search_user);
        recyclerView = (RecyclerView) findViewById(R.id.rv_search_user);
        emptyText = (TextView) findViewById(R.id.tv_search_empty);
        findViewById(R.id.btn_search_user).setOnClickListener(this);
    }

    @Override
    protected void initContent() {
        // The adapter starts with an empty list, which searchCallback later clears and refills in
        // place through adapter.data.
        adapter = new FriendV2Adapter(this, new ArrayList<User>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action triggers a search, whatever its actionId or key event;
                // returning true marks it as handled.
                search();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_search_user) {
            search();
        }
    }

    final void search() {
        // Because of trim, input made only of spaces counts as empty and shows the prompt without
        // sending a request.
        String name = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入要查找的用户昵称");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_not_open));
            return;
        }
        UIUtils.hideKeyboard(this);
        // Each search replaces loadingDialog, and the callback dismisses whichever dialog is
        // current at that time.
        loadingDialog = DialogUtils.showMessageDialog(this, "正在查找...", true);
        try {
            HttpRequest.searchUser(REQUEST_SEARCH, name, searchCallback);
        } catch (UnsupportedEncodingException e) {
            // No callback follows this exception, so the dialog opened above has to be dismissed
            // here.
            DialogUtils.dismissDialog(loadingDialog);
            showToast("查找失败");
        }
    }

    private FunClient.OnResponse searchCallback = new FunClient.OnResponse() {
        @Override
        public void onResponse(int requestCode, Result result) {
            DialogUtils.dismissDialog(loadingDialog);
            if (result.isSuccess()) {
                // getCursor holds data.list, the found users
                List<User> users = result.getCursor() == null ? null
                        : JsonUtils.getInstance().parseArray(result.getCursor(), User.class);
                // Clearing first makes each search replace the previous results instead of adding
                // to them.
                adapter.data.clear();
                if (users != null) {
                    adapter.data.addAll(users);
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(adapter.data.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                // On a failed result, the list keeps the previous search's users and only
                // getExtra's text is shown.
                showToast(result.getExtra());
            }
        }

        @Override
        public void onError(int requestCode, int errorCode) {
            DialogUtils.dismissDialog(loadingDialog);
            // A request error likewise leaves the old list and the empty-text state unchanged.
            showToast("查找失败，请重试");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This cancels any search still running under REQUEST_SEARCH when the screen is destroyed.
        FunHttpManager.getInstance().cancelRequest(REQUEST_SEARCH);
    }
}
