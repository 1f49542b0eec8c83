/*
 * Shows the profile of the User passed in the launching intent, refreshes it from the server, and
 * lets the viewer follow or unfollow, block or unblock, or block with a report reason. The
 * intent's User supplies the id for the profile request and for the two pager pages; UserResponse
 * then replaces the user field with the server's copy and fills the avatar, sex, title and follow
 * button. Follow and block requests go through FunClient with flags 17, 18 and 19, and the
 * activity's own onResponse updates the shared user field and the button text by flag. The static
 * nested listeners each hold the activity and reach its package-level fields and methods directly.
 */
package com.garritia.hd.ui.personal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.base.BottomFragment;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.HttpRequest;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.http.Result;
import com.garritia.hd.ui.home.GestureImageActivity;
import com.garritia.hd.utils.Configuration;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;
import com.garritia.hd.utils.NetworkUtil;
import com.garritia.hd.utils.PageChangeAdapter;
import com.garritia.hd.view.BottomLineButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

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
     * Replaced wholesale by UserResponse once the profile loads; the follow and block handlers
     * then mutate it, and the menu, avatar viewer and page adapter read whichever object is
     * current.
     */
    User user;//展示的用户

    // lets the dialog listeners reach the private blockUser
    static void requestBlock(UserInfoActivity activity, int isReport) {
        // isReport 0 is a plain block; ReportReasonClickListener passes 1 to 4 for the chosen
        // reason.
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
        // The intent must carry a User under "user"; if it is missing, user.getUserId() below
        // fails.
        user = (User) getIntent().getSerializableExtra("user");

        // The adapter reads the user field only when it builds a page, so the pages get the id of
        // the User held at that moment.
        pagerAdapter = new PersonalPageAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The first tab is marked here to match page 0, because TabPageListener changes the tab
        // highlight only from onPageSelected.
        picturesTab.setSelected(true);

        // UserResponse dismisses this dialog on every path: success, JSON failure, server failure
        // and network error.
        loadingDialog = DialogUtils.showMessageDialog(this, "正在拉取好友信息...", true);
        loadUser(user.getUserId());
    }

    private void loadUser(long userId) {
        // The reply goes to responseListener (UserResponse), not to this activity's onResponse, so
        // the profile load stays apart from the flag-based follow and block replies.
        HttpRequest.getUserInfo(user.getUserId(), responseListener);
    }

    @Override
    protected void initData() {
        picturesTab.setOnClickListener(this);
        infoTab.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new TabPageListener(this));

        avatarView.setOnClickListener(new AvatarClickListener(this));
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
                // Whether this follows or unfollows depends on the current friendship value; see
                // toggleFollow.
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
        // When the user is already blocked the menu has one item. MenuClickListener maps index 0
        // to requestBlock, and blockUser sees isBlack and sends the unblock request, so the same
        // index serves both states.
        if (user.isBlack()) data.add("解除拉黑");
        else {
            data.add("拉黑");
            data.add("拉黑并举报");
        }

        DialogUtils.showBottomMenuDialog(this, new MenuClickListener(this), data);
    }

    final void showReportDialog() {
        ArrayList<String> data = new ArrayList<>();
        // The order matters: ReportReasonClickListener sends which + 1, so these reasons become
        // isReport 1, 2, 3 and 4.
        data.add("骚扰消息");
        data.add("色情暴力");
        data.add("资料不当");
        data.add("垃圾广告");
        DialogUtils.showListDialog(this, new ReportReasonClickListener(this), data);
    }

    private void toggleFollow() {
        // Without a network the request is skipped and only a toast is shown, so the user object
        // and the button stay unchanged.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_unavailable_exception));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", Configuration.getToken());
        map.put("toUid", user.getUserId());
        // Friendship 0 means not following and sends add_follow; any other value (1 or 2) sends
        // del_follow. Both use flag 17, and onResponse takes the new state from the reply's total.
        if (user.getFriendship() == 0) FunClient.request(17, "/api/friendship/add_follow", map, this);
        else FunClient.request(17, "/api/friendship/del_follow", map, this);
    }

    private void blockUser(int isReport) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_unavailable_exception));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", Configuration.getToken());
        map.put("toUid", user.getUserId());
        // An unblock sends flag 19 without isReport; a block sends flag 18 with the isReport value
        // from the menu or the report dialog.
        if (user.isBlack()) FunClient.request(19, "/api/friendship/del_black", map, this);
        else {
            map.put("isReport", isReport);
            FunClient.request(18, "/api/friendship/add_black", map, this);
        }
    }

    /**
     * Set by a field initializer, so it exists when the object is constructed, before loadUser can
     * use it.
     */
    private FunClient.OnResponse responseListener = new UserResponse(this);

    @Override
    public void onResponse(int flag, Result result) {
        try {
            // A failed reply shows the server's extra text and leaves user and the button as they
            // were.
            if (!result.isSuccess()) {
                showToast(result.getExtra());
                return;
            }
            switch (flag) {
                case 17:
                    // The reply's total is the new friendship value: 0 shows "未关注", 2 shows
                    // "互相关注", and anything else shows "已关注". For example, following someone who
                    // already follows back returns 2.
                    user.setFriendship(result.getTotal());
                    friendButton.setText(result.getTotal() == 0 ? "未关注" : result.getTotal() == 2 ? "互相关注" : "已关注");
                    break;
                case 18:
                    user.setBlack(true);
                    showToast("拉黑成功");
                    // After a block only 0 versus non-zero is checked, so a mutual follow shows
                    // "已关注" here.
                    friendButton.setText(result.getTotal() == 0 ? "未关注" : "已关注");
                    break;
                case 19:
                    user.setBlack(false);
                    friendButton.setText(result.getTotal() == 0 ? "未关注" : "已关注");
                    break;
            }
        } catch (Exception e) {
        } finally {
            // Runs for every flag, so a follow or block reply also closes the loading dialog left
            // from the profile load; any exception above is swallowed.
            DialogUtils.dismissDialog(loadingDialog);
        }
    }

    @Override
    public void onError(int flag, int errorCode) {
        // Covers follow and block request failures; the profile request's errors go to
        // UserResponse.onError instead, which shows no toast.
        DialogUtils.dismissDialog(loadingDialog);
        showToast(getString(R.string.http_request_exception));
    }

    /**
     * Handles only the profile request started in loadUser, and writes the parsed user and view
     * state back into the activity.
     */
    static class UserResponse implements FunClient.OnResponse {
        final UserInfoActivity activity;

        UserResponse(UserInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(
                int flag,
                Result result
        ) {
            // On failure the server's extra text is shown and the loading dialog closes.
            if(result.isSuccess()) {
                try {
                    // Replaces the whole user field with the "user" object from the reply data; a
                    // JSONException skips the view updates, but finally still closes the dialog.
                    this.activity.user = JsonUtils.getInstance().parseObject(result.getData().getString("user"), User.class);
                    ImageWrapper.showActivityImage(this.activity, this.activity.avatarView, this.activity.user.getAvatar());
                    // Sex 0 shows "男"; any other value shows "女".
                    this.activity.sexView.setText(this.activity.user.getSex() == 0?"男":"女");
                    this.activity.titleView.setText(this.activity.user.getName());
                    // Friendship values outside 0 to 2 leave the button text unchanged.
                    switch(this.activity.user.getFriendship()) {
                        case 0 :
                            this.activity.friendButton.setText("未关注");
                            break;
                        case 1 :
                            this.activity.friendButton.setText("已关注");
                            break;
                        case 2 :
                            this.activity.friendButton.setText("互相关注");
                            break;
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                } finally {
                    DialogUtils.dismissDialog(this.activity.loadingDialog);
                }
            } else {
                this.activity.showToast(result.getExtra());
                DialogUtils.dismissDialog(this.activity.loadingDialog);
            }

        }

        @Override
        public void onError(int flag, int errorCode) {
            DialogUtils.dismissDialog(this.activity.loadingDialog);
        }
    }

    /**
     * Keeps the two tab buttons in step with swipes; positions other than 0 and 1 change nothing.
     */
    static class TabPageListener extends PageChangeAdapter {
        final UserInfoActivity activity;

        TabPageListener(UserInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            switch(position) {
                case 0:
                    this.activity.picturesTab.setSelected(true);
                    this.activity.infoTab.setSelected(false);
                    break;
                case 1:
                    this.activity.infoTab.setSelected(true);
                    this.activity.picturesTab.setSelected(false);
            }

        }
    }

    static class AvatarClickListener implements View.OnClickListener {
        final UserInfoActivity activity;

        AvatarClickListener(UserInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Reads user at tap time, so after the profile loads it opens the server's avatar
            // rather than the intent's.
            GestureImageActivity.start(this.activity, this.activity.user.getAvatar(), false);
        }
    }

    static class MenuClickListener implements DialogInterface.OnClickListener {
        final UserInfoActivity activity;

        MenuClickListener(UserInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(
                DialogInterface dialog,
                int which
        ) {
            // When not blocked, index 0 is "拉黑" (block with isReport 0) and index 1 opens the
            // reason list; when blocked, index 0 is "解除拉黑" and only index 0 exists.
            switch(which) {
                case 0:
                    UserInfoActivity.requestBlock(this.activity, 0);
                    break;
                case 1:
                    this.activity.showReportDialog();
            }

        }
    }

    static class ReportReasonClickListener implements DialogInterface.OnClickListener {
        final UserInfoActivity activity;

        ReportReasonClickListener(UserInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(
                DialogInterface dialog,
                int which
        ) {
            // Adds 1 so the reason indices 0 to 3 become 1 to 4, keeping 0 for a block without a
            // report.
            UserInfoActivity.requestBlock(this.activity, which + 1);
        }
    }

    static class PersonalPageAdapter extends FragmentPagerAdapter {
        final UserInfoActivity activity;

        public PersonalPageAdapter(
                UserInfoActivity activity,
                FragmentManager fm
        ) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 and 1, so the null default is not reached through
            // normal paging.
            BottomFragment result = null;
            switch(position) {
                case 0:
                    // Each page fragment is created from the user id once; the adapter caches it,
                    // so a later change to user does not rebuild it.
                    result = PictureFragment.newInstance(this.activity.user.getUserId());
                    break;
                case 1:
                    result = InfoFragment.newInstance(this.activity.user.getUserId());
            }

            return result;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
