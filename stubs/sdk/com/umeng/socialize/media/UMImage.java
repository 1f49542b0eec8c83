package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for umeng social's image (not served by any registry): an image given by its URL.
 */
public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }
}
