package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for umeng social's share request (not served by any registry): share() hands the text, the
 * target URL and the image URL to the platform's client app with an ACTION_SEND intent and reports
 * onResult once the client is started; when the platform's keys are not set, its client is not installed
 * or cannot take the text, it reports onError.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (PlatformConfig.getKeys(platform) == null) {
            fail(new Throwable("no keys set for " + platform + " (PlatformConfig)"));
            return;
        }
        if (!UMShareAPI.isInstalled(activity, platform)) {
            fail(new Throwable(platform + " client (" + platform.getClientPackage() + ") is not installed"));
            return;
        }
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{text, targetUrl, media == null ? null : media.toUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                body.append(body.length() == 0 ? "" : "\n").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(platform.getClientPackage())
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, body.toString());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            fail(e);
            return;
        }
        // onResult here only means the client app was started, and onCancel is never called; in
        // the real SDK, onResult follows a completed share and onCancel a cancelled one.
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    private void fail(Throwable t) {
        if (callback != null) {
            callback.onError(platform, t);
        }
    }
}
