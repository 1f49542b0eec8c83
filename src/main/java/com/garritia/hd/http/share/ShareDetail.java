package com.garritia.hd.http.share;

import com.garritia.hd.utils.Constants;

/**
 * What a share of a picture carries to a social platform: title, text, the picture's URL and the
 * URL of the share's web page on the app's server (&lt;hd.server&gt;/share/detail?id=N).
 */
public class ShareDetail {
    public String title;
    public String text;
    public String imageUrl;
    public String targetUrl;

    /**
     * pic is the share's picture URL, shareType 0 normal / 2 paid photo (a paid photo is shown
     * blurred), id the share's id.
     */
    public static ShareDetail create(String pic, int shareType, long id) {
        ShareDetail detail = new ShareDetail();
        detail.title = "趣图";
        if (shareType == 2) {
            detail.text = "我发布了一组写真，快来看看吧";
            // Only shareType 2 gets the blurred thumbnail suffix; 0 and any other value fall
            // through to the normal thumbnail.
            detail.imageUrl = pic + Constants.thumbGaosiSuffix;
        } else {
            detail.text = "我分享了一张有趣的图片，快来看看吧";
            detail.imageUrl = pic + Constants.thumbSuffix;
        }
        // The hd.server system property overrides the server, and the default is used when it is
        // unset. For example, id 42 gives <server>/share/detail?id=42.
        detail.targetUrl = System.getProperty("hd.server", "http://app.example:8080") + "/share/detail?id=" + id;
        return detail;
    }
}
