package com.garritia.hd.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.os.Bundle;

import com.garritia.hd.R;

/**
 * Hosts one SimplePage: the extra "page" names the page (SimplePage.name()), the optional Bundle
 * extra "args" becomes its fragment's arguments. The header shows the page's title and a back
 * icon.
 */
public class SimplePageActivity extends BaseAppCompatActivity {
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_ARGS = "args";

    /**
     * Throws NullPointerException when the extra is missing and IllegalArgumentException when it
     * names no SimplePage constant.
     */
    private SimplePage getPage() {
        return SimplePage.valueOf(getIntent().getStringExtra(EXTRA_PAGE));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_simple_page;
    }

    @Override
    protected String getTitleText() {
        return getPage().getTitle();
    }

    @Override
    protected void initContent() {
        FragmentManager manager = getSupportFragmentManager();
        // After a re-creation the fragment manager has already restored the page.
        if (manager.findFragmentById(R.id.simple_page_container) == null) {
            // Null when the caller passed no args; the fragment then has no arguments Bundle.
            Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
            Fragment fragment = Fragment.instantiate(this, getPage().getFragmentClass().getName(), args);
            // The page is always on screen; lazily loading lists wait for this hint, as in a pager.
            fragment.setUserVisibleHint(true);
            // commit() runs the add later on the main thread, so the fragment is not yet attached
            // when initContent returns.
            manager.beginTransaction().add(R.id.simple_page_container, fragment).commit();
        }
    }

    @Override
    protected void initData() {
    }
}
