package com.garritia.hd.http.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.garritia.hd.utils.DialogUtils;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Sharing to social platforms through the umeng social SDK.
 */
public class ShareManager {
    /**
     * This is static, so one dialog serves every share started anywhere, and the last call to
     * setProgressDialog wins.
     */
    private static Dialog progressDialog;

    /**
     * Platform keys; runs once from FunApp.onCreate.
     */
    public static void initConfig() {
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Dialog shown while a share is under way; null for none.
     */
    public static void setProgressDialog(Dialog dialog) {
        progressDialog = dialog;
    }

    /**
     * Whether the platform's client app is installed.
     */
    public static boolean isInstalled(Activity activity, SHARE_MEDIA media) {
        return UMShareAPI.get(activity).isInstall(activity, media);
    }

    /**
     * Shares the detail to the platform; listener gets the outcome, after the progress dialog is
     * dismissed.
     */
    public static void share(Activity activity, SHARE_MEDIA media, ShareDetail detail, final UMShareListener listener) {
        // The dialog is read once into a local so the callbacks dismiss the same dialog shown
        // here, even if setProgressDialog swaps the field mid-share.
        final Dialog dialog = progressDialog;
        if (dialog != null) {
            dialog.show();
        }
        new ShareAction(activity)
                .setPlatform(media)
                .withTitle(detail.title)
                .withText(detail.text)
                .withTargetUrl(detail.targetUrl)
                .withMedia(new UMImage(activity, detail.imageUrl))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Every outcome dismisses the dialog before notifying the listener, so the
                        // listener can show its own dialog or toast without the progress dialog
                        // still on screen.
                        DialogUtils.dismissDialog(dialog);
                        // The listener must be non-null, because all three outcomes call it
                        // without a check.
                        listener.onResult(share_media);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        DialogUtils.dismissDialog(dialog);
                        listener.onError(share_media, throwable);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        DialogUtils.dismissDialog(dialog);
                        listener.onCancel(share_media);
                    }
                })
                .share();
    }

    /**
     * Hands an activity result to the SDK, which needs it to finish shares that return through
     * another app.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }
}
