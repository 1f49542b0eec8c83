/*
 * Hosts the settings menu. Each View-taking handler opens one screen or page (block list,
 * feedback, purchased-album page, password change, about, user agreement), clears the file cache,
 * or confirms and runs logout. The cache size is shown once when views are created and set to 0M
 * after a clear. Every onResume asks the Umeng update agent for a new version and shows or hides
 * the update badge from its answer.
 */
package com.garritia.hd.ui.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.garritia.hd.R;
import com.garritia.hd.base.BaseActivity;
import com.garritia.hd.base.SimplePage;
import com.garritia.hd.base.UIHelper;
import com.garritia.hd.cache.FileCacheManager;
import com.garritia.hd.ui.start.WebViewActivity;
import com.garritia.hd.utils.AppUtils;
import com.garritia.hd.utils.DialogUtils;

public class SettingsActivity extends BaseActivity {

    private TextView blackListView;
    private TextView feedbackView;
    private TextView purchasedAlbumView;
    private TextView alterPwdView;
    private TextView aboutView;
    TextView cacheText;
    private TextView versionText;
    Dialog clearDialog;
    ImageView updateBadge;

    private String cachedVersion = null;

    @Override
    protected String getTitleText() {
        return "设置";
    }

    @Override
    protected void initViews() {
        blackListView = (TextView) findViewById(R.id.settings_black_list);
        feedbackView = (TextView) findViewById(R.id.settings_feedback);
        purchasedAlbumView = (TextView) findViewById(R.id.settings_purchased_album);
        alterPwdView = (TextView) findViewById(R.id.settings_alter_pwd);
        updateBadge = (ImageView) findViewById(R.id.iv_update_badge);
        aboutView = (TextView) findViewById(R.id.settings_action_about);
        cacheText = (TextView) findViewById(R.id.cache_text);
        // A failure while reading the cache size is only logged, and the label keeps the text the
        // layout gives it.
        try {
            String cache = FileCacheManager.getInstance().getCacheSize("%.2fM");
            cacheText.setText("清理缓存(" + cache + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionText = (TextView) findViewById(R.id.version_name);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, so the badge follows the latest
        // answer after leaving and returning.
        checkUpdate();
    }

    private void checkUpdate() {
        // setDefault resets the agent's settings before this screen applies its own. Automatic
        // popup is off, so only the badge shows the result, and checks run on any network rather
        // than Wi-Fi only.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0:
                        updateBadge.setVisibility(View.VISIBLE);
                        break;
                    default:
                        updateBadge.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // The listener set above receives the result of this check.
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void initData() {
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    public void onBlack(View view) {
        // Opens the block list as a SimplePage through UIHelper, with no extra arguments.
        UIHelper.showSimplePage(this, SimplePage.SETTINGS_BLACK_LIST, null);
    }

    public void onFeedback(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    public void onPurchasedAlbum(View view) {
        UIHelper.showSimplePage(this, SimplePage.SETTINGS_PURCHASED_ALBUM, null);
    }

    public void onAlterPwd(View view) {
        startActivity(new Intent(this, UpdatePasswordActivity.class));
    }

    public void onAbout(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void onUserAgreement(View view) {
        startActivity(new Intent(this, WebViewActivity.class));
    }

    public void onClear(View view) {
        // The dialog is shown before clearing starts and dismissed in onCacheCleared. The label is
        // then set to 0M rather than measured again.
        clearDialog = DialogUtils.showMessageDialog(this, "正在清理...", false);
        FileCacheManager.getInstance().clearCache(new FileCacheManager.FileCacheCallback() {
            @Override
            public void onCacheCleared() {
                if (clearDialog != null && clearDialog.isShowing()) {
                    DialogUtils.dismissDialog(clearDialog);
                }
                cacheText.setText("清理缓存(" + "0M" + ")");
                showToast("清理成功");
            }
        });
    }

    public void onExit(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出提示")
                .setMessage("确定退出登录?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button logs out, through AppUtils.logout; the negative
                        // one just closes the dialog.
                        AppUtils.logout(SettingsActivity.this);
                    }
                })
                .show();

    }
}
