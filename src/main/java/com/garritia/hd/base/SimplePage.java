/*
 * Maps each page constant to a header title and a fragment class. SimplePageActivity finds the
 * constant through the name() carried in its intent extra, shows getTitle() in its header and
 * instantiates getFragmentClass() by class name.
 */
package com.garritia.hd.base;

import android.support.v4.app.Fragment;

import com.garritia.hd.ui.home.PraiseListFragment;
import com.garritia.hd.ui.settings.BlackFragment;
import com.garritia.hd.ui.settings.PurchasedAlbumFragment;

/**
 * Pages shown in SimplePageActivity: a title and the fragment that fills the page.
 */
public enum SimplePage {
    SETTINGS_BLACK_LIST("黑名单", BlackFragment.class),
    SETTINGS_PURCHASED_ALBUM("已购权益", PurchasedAlbumFragment.class),
    PRAISE_LIST("点赞", PraiseListFragment.class);

    private final String title;
    /**
     * The fragment is created reflectively from the class name, so each listed class needs a
     * public no-argument constructor.
     */
    private final Class<? extends Fragment> fragmentClass;

    SimplePage(String title, Class<? extends Fragment> fragmentClass) {
        this.title = title;
        this.fragmentClass = fragmentClass;
    }

    public String getTitle() {
        return title;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }
}
