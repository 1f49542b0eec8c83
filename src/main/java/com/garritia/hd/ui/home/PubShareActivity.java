/*
 * Shows the screen after a successful publish, where the user can spread the new Share to one of
 * four share targets or skip. initViews reads the Share from the "share" intent extra and
 * registers a progress dialog with ShareManager. Each of the four item views sends its click to
 * onClick, which builds a ShareDetail from the share's picture, type and id. It then hands the
 * detail to ShareManager with this activity as the listener for results. Leaving goes through
 * finishAndNotify, reached from the skip action or straight from initViews for type 1 shares.
 */
package com.garritia.hd.ui.home;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.entity.Share;
import com.garritia.hd.entity.event.SimpleEvent;
import com.garritia.hd.http.share.ShareDetail;
import com.garritia.hd.http.share.ShareManager;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.FileUtil;
import com.garritia.hd.view.ShareItemView;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the share listener, so onResult, onError and onCancel below receive the outcome of
 * every share it starts.
 */
public class PubShareActivity extends BaseActivity implements UMShareListener {
    /**
     * Set in initViews from the intent and read on each share click, so onClick relies on the
     * extra having been present.
     */
    private Share share;
    @BindView(R.id.siv_wechat)
    ShareItemView mSivWechat;
    @BindView(R.id.siv_sina)
    ShareItemView mSivSina;
    @BindView(R.id.siv_friends)
    ShareItemView mSivFriends;
    @BindView(R.id.siv_qzone)
    ShareItemView mSivQzone;

    @Override
    protected boolean isSwipeBackEnabled() {
        // Together with the hidden back arrow and the empty onBackPressed, this leaves the skip
        // action as the screen's exit.
        return false;
    }

    @Override
    protected int getBackVisibility() {
        return View.GONE;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pubshare;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void initViews() {
        // The dialog is set on ShareManager before any click, so shares started from this screen
        // use a dialog bound to this activity.
        ShareManager.setProgressDialog(DialogUtils.createMessageDialog(this, "正在分享...", true));
        share = (Share) getIntent().getSerializableExtra("share");
        // Shares of type 1 skip this screen
        if (share.getShareType() == 1) {
            // A type 1 share still goes through the event post and cache clear, just as a skip
            // does.
            finishAndNotify();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected String getSubTitleText() {
        // Label of the title-bar action that onSubTitleClick turns into finishAndNotify.
        return "跳过";
    }

    @Override
    protected String getTitleText() {
        return "发布成功";
    }

    @OnClick({
            R.id.siv_wechat,
            R.id.siv_sina,
            R.id.siv_friends,
            R.id.siv_qzone
    })
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The detail is rebuilt on each click from the same share, so all four targets receive the
        // same picture, type and id.
        ShareDetail detail = ShareDetail.create(share.getPic(), share.getShareType(), share.getId());
        switch (view.getId()) {
            case R.id.siv_wechat:
                // Without the client installed, only a toast is shown and nothing is sent.
                if (ShareManager.isInstalled(this, SHARE_MEDIA.WEIXIN)) {
                    ShareManager.share(this, SHARE_MEDIA.WEIXIN, detail, this);
                } else {
                    showToast("还没有安装微信客户端");
                }
                break;
            case R.id.siv_sina:
                // This is the one target sent without an install check.
                ShareManager.share(this, SHARE_MEDIA.SINA, detail, this);
                break;
            case R.id.siv_friends:
                if (ShareManager.isInstalled(this, SHARE_MEDIA.WEIXIN)) {
                    // Gated on the WEIXIN client, like the tile above, though the share goes to
                    // WEIXIN_CIRCLE.
                    ShareManager.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, detail, this);
                } else {
                    showToast("还没有安装微信客户端");
                }
                break;
            case R.id.siv_qzone:
                // Either the QQ or the QZONE client passes the check, but the share is always sent
                // to QQ.
                if (ShareManager.isInstalled(this, SHARE_MEDIA.QQ) || ShareManager.isInstalled(this, SHARE_MEDIA.QZONE)) {
                    ShareManager.share(this, SHARE_MEDIA.QQ, detail, this);
                } else {
                    showToast("还没有安装QQ客户端");
                }
                break;
        }
    }

    @Override
    protected void onSubTitleClick() {
        finishAndNotify();
    }

    public void finishAndNotify() {
        // The order is post SimpleEvent(2) to the default bus, clear the cached images through
        // FileUtil, then finish.
        EventBus.getDefault().post(new SimpleEvent(2));
        FileUtil.clearImageCache();
        finish();
    }

    // Back is disabled; the screen is left through the skip button
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to ShareManager after the base handling, so a share that comes
        // back through an activity result reaches it.
        ShareManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        showToast("分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // Appends the throwable's localized message to the failure toast.
        showToast("分享失败 throwable:" + throwable.getLocalizedMessage());
    }

    /**
     * A cancelled share shows nothing and leaves the user on this screen.
     */
    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }
}
