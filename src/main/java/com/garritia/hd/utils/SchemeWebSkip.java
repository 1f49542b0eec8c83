/*
 * Turns a picfun deep link into an in-app jump: handleIntent keeps intents with that scheme and a
 * data URI, and handleUri posts a JumpEvent when the URI names the detail page with a numeric id.
 */
package com.garritia.hd.utils;

import android.content.Intent;
import android.net.Uri;

import com.garritia.hd.entity.event.JumpEvent;

import org.greenrobot.eventbus.EventBus;

public class SchemeWebSkip {

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String scheme = intent.getScheme();
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        if (scheme == null) {
            return;
        }
        if ("picfun".equals(scheme)) {
            String path = uri.getPath();
            handleUri(uri, path);
        }
    }

    private void handleUri(Uri uri, String path) {
        // Either form is accepted: host detail, or any host with path /detail. For id=42 the event
        // is JumpEvent(0, 42).
        if ("/detail".equals(path) || "detail".equals(uri.getHost())) {
            String imageId = uri.getQueryParameter("id");
            if (imageId != null) {
                try {
                    long shareId = Long.parseLong(imageId);
                    // Posted sticky, so a subscriber that registers after this call still receives
                    // the event.
                    EventBus.getDefault().postSticky(new JumpEvent(0, shareId));
                } catch (NumberFormatException e) {
                    // A non-numeric id is ignored, like a link without one.
                }
            }
        }
    }
}
