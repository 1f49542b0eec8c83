package com.garritia.hd.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garritia.hd.ui.home.BoListActivity;

/**
 * Opens screens that several places lead to.
 */
public class UIHelper {

    /**
     * Opens the page in SimplePageActivity; args (may be null) become the fragment's arguments.
     */
    public static void showSimplePage(Context context, SimplePage page, Bundle args) {
        Intent intent = new Intent(context, SimplePageActivity.class);
        intent.putExtra(SimplePageActivity.EXTRA_PAGE, page.name());
        // Left out when null, so SimplePageActivity's getBundleExtra yields null and the fragment
        // gets no arguments.
        if (args != null) {
            intent.putExtra(SimplePageActivity.EXTRA_ARGS, args);
        }
        context.startActivity(intent);
    }

    /**
     * The users who praised a share, as a paged list (PraiseListFragment).
     */
    public static void showPraiseList(Context context, long shareId) {
        Bundle args = new Bundle();
        // Stored as a long, so the page must read it with getLong; getInt on a long key returns
        // the default.
        args.putLong("shareId", shareId);
        showSimplePage(context, SimplePage.PRAISE_LIST, args);
    }

    /**
     * The users who praised a share, in BoListActivity.
     */
    public static void showPraiseUsers(Context context, long shareId) {
        Intent intent = new Intent(context, BoListActivity.class);
        // A long extra, read back with getLongExtra.
        intent.putExtra("shareId", shareId);
        context.startActivity(intent);
    }
}
