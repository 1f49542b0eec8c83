package com.garritia.hd.utils;

import android.content.Intent;
import android.net.Uri;

import com.garritia.hd.entity.event.JumpEvent;

import org.greenrobot.eventbus.EventBus;

public class SchemeWebSkip {

    /**
     * Handles only picfun: links with a data Uri; other schemes are ignored.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getScheme();
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        if (action == null) {
            return;
        }
        if ("picfun".equals(action)) {
            String url = uri.getPath();
            handleUri(uri, url);
        }
    }

    private void handleUri(Uri uri, String url) {
        if ("/detail".equals(url) || "detail".equals(uri.getHost())) {
            String imageId = uri.getQueryParameter("id");
            if (imageId != null) {
                try {
                    long l = Long.parseLong(imageId);
                    EventBus.getDefault().postSticky(new JumpEvent(0, l));
                } catch (NumberFormatException e) {
                    // A non-numeric id is ignored, like a link without one.
                }
            }
        }
    }
}
