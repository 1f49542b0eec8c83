/*
 * Lists the five main tabs in display order, each with an index, title string, icon resource and
 * fragment class. PUBLISH has no fragment class, and its icon slot holds a layout resource rather
 * than a drawable, so code building the tabs has to handle it separately.
 */
package com.garritia.hd.base;

import com.garritia.hd.R;
import com.garritia.hd.ui.home.HomeFragment;
import com.garritia.hd.ui.message.MessageFragment;
import com.garritia.hd.ui.personal.PersonalFragment;
import com.garritia.hd.ui.rank.BillboardFragment;

public enum MainTab {
    HOME(0, R.string.main_home, R.drawable.ic_tab_home_selector, HomeFragment.class),
    FRIEND(1, R.string.main_rank, R.drawable.ic_tab_rank_selector, BillboardFragment.class),
    PUBLISH(2, R.string.main_publish, R.layout.layout_tab_main_publish, null),
    MESSAGE(3, R.string.main_message, R.drawable.ic_tab_message_selector, MessageFragment.class),
    PERSONAL(4, R.string.main_personal, R.drawable.ic_tab_personal_selector, PersonalFragment.class);

    private int index;
    private int titleResId;
    private int iconResId;
    /**
     * Raw Class, so callers get no type check on the fragment class.
     */
    private Class fragmentClass;

    private MainTab(int index, int titleResId, int iconResId, Class<?> fragmentClass) {
        this.index = index;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.fragmentClass = fragmentClass;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }
}
