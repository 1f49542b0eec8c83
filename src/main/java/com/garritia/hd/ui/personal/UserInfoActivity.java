package com.garritia.hd.ui.personal;

import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.view.BottomLineButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Profile screen for one user. It is its own listener for follow and block requests; the initial
 * profile load goes through responseListener.
 */
public class UserInfoActivity extends BaseActivity implements FunClient.OnResponse {
    ImageView avatarView;
    TextView sexView;
    Button friendButton;
    BottomLineButton picturesTab;
    BottomLineButton infoTab;

    Dialog loadingDialog;

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Set from the "user" intent extra, then replaced by the parsed server copy once the profile
     * load succeeds.
     */
    User user;//展示的用户

    // lets the dialog listeners reach the private blockUser
    static void requestBlock(UserInfoActivity activity, int isReport) {
        activity.blockUser(isReport);
    }

    @Override
    protected String getTitleText() {
        return "用户";
    }

    @Override
    protected void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_user_tx);
        sexView = (TextView) findViewById(R.id.personal_sex);
        friendButton = (Button) findViewById(R.id.btn_user_follow);
        findViewById(R.id.btn_user_follow).setOnClickListener(this);
        picturesTab = (BottomLineButton) findViewById(R.id.user_picture);
        infoTab = (BottomLineButton) findViewById(R.id.user_info);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void initContent() {
        // The "user" extra is required; user.getUserId() is called right after, so a missing extra
        // throws.
        user = (User) getIntent().getSerializableExtra("user");

        // The adapter reads user in getItem, so user has to be assigned before the adapter is set.
        pagerAdapter = new UserInfoActivity$PersonalPageAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        picturesTab.setSelected(true);

        // Dismissed by whichever listener callback arrives first.
        loadingDialog = DialogUtils.showMessageDialog(this, "正在拉取好友信息...", true);
        loadUser(user.getUserId());
    }

    /**
     * The userId parameter is not used; the request always takes the id from the current user
     * field.
     */
    private void loadUser(long userId) {
        HttpRequest.getUserInfo(user.getUserId(), responseListener);
    }

    @Override
    protected void initData() {
        picturesTab.setOnClickListener(this);
        infoTab.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new UserInfoActivity$2(this));

        avatarView.setOnClickListener(new UserInfoActivity$3(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //个人图片
            case R.id.user_picture:
                viewPager.setCurrentItem(0);
                break;
            //个人资料
            case R.id.user_info:
                viewPager.setCurrentItem(1);
                break;
            case R.id.btn_user_follow:
                toggleFollow();
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user;
    }

    @Override
    protected int getRightIconRes() {
        return R.drawable.selector_more;
    }

    @Override
    protected int getRightVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected void onRightClick() {
        ArrayList<String> data = new ArrayList<>();
        if (user.isBlack()) data.add("解除拉黑");
        else {
            data.add("拉黑");
            data.add("拉黑并举报");
        }

        DialogUtils.showBottomMenuDialog(this, new UserInfoActivity$4(this), data);
    }

    final void showReportDialog() {
        ArrayList<String> data = new ArrayList<>();
        data.add("骚扰消息");
        data.add("色情暴力");
        data.add("资料不当");
        data.add("垃圾广告");
        DialogUtils.showListDialog(this, new UserInfoActivity$5(this), data);
    }

    private void toggleFollow() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_unavailable_exception));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", Configuration.getToken());
        map.put("toUid", user.getUserId());
        // Friendship 0 means not followed, so follow; any other value (1 followed, 2 mutual)
        // unfollows. Both calls share flag 17.
        if (user.getFriendship() == 0) FunClient.request(17, "/api/friendship/add_follow", map, this);
        else FunClient.request(17, "/api/friendship/del_follow", map, this);
    }

    /**
     * isReport is sent only when adding a block: 0 for a plain block, 1 to 4 for a report reason.
     */
    private void blockUser(int isReport) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_unavailable_exception));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", Configuration.getToken());
        map.put("toUid", user.getUserId());
        // Unblock uses flag 19, block uses flag 18. onResponse uses these flags to tell the
        // replies apart.
        if (user.isBlack()) FunClient.request(19, "/api/friendship/del_black", map, this);
        else {
            map.put("isReport", isReport);
            FunClient.request(18, "/api/friendship/add_black", map, this);
        }
    }

    /**
     * Handles only the initial profile load, so its reply never mixes with flags 17 to 19.
     */
    private FunClient.OnResponse responseListener = new UserInfoActivity$1(this);

    @Override
    public void onResponse(int flag, Result result) {
        try {
            // On failure the server's extra text is shown and local state stays unchanged.
            if (!result.isSuccess()) {
                showToast(result.getExtra());
                return;
            }
            switch (flag) {
                case 17:
                    // The reply's total carries the new friendship value.
                    user.setFriendship(result.getTotal());
                    friendButton.setText(result.getTotal() == 0 ? "未关注" : result.getTotal() == 2 ? "互相关注" : "已关注");
                    break;
                case 18:
                    user.setBlack(true);
                    showToast("拉黑成功");
                    friendButton.setText(result.getTotal() == 0 ? "未关注" : "已关注");
                    break;
                case 19:
                    user.setBlack(false);
                    friendButton.setText(result.getTotal() == 0 ? "未关注" : "已关注");
                    break;
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, including failures and exceptions.
            DialogUtils.dismissDialog(loadingDialog);
        }
    }

    @Override
    public void onProgress(int flag, int error) {
        DialogUtils.dismissDialog(loadingDialog);
        showToast(getString(R.string.http_request_exception));
    }
}
