/*
 * Hosts the two home pages, discover and follow, in a ViewPager driven by the header's title tabs.
 * selectTab is the one place that keeps the pager, the header's selected title and the left
 * "filter" button in step, and both swipes and title taps go through it. Tapping the title that is
 * already selected posts SimpleEvent code 0 with the page as level, and the matching list scrolls
 * to the top. The current page survives state restore, and a code 2 event switches to the follow
 * page.
 */
package com.garritia.hd.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseAppCompatFragment;
import com.garritia.hd.base.BaseListFragment;
import com.garritia.hd.entity.event.SimpleEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseAppCompatFragment {

    ViewPager viewPager;

    /**
     * Swipes call selectTab, so the header follows the pager. The listener is attached only
     * between onResume and onPause.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    /**
     * -1 until the first selectTab, so no title counts as the current one before then.
     */
    private int currentPage = -1;

    @Override
    protected void initContent(View contentView) {

        viewPager = (ViewPager) contentView.findViewById(R.id.home_view_pager);
        // A limit of 3 keeps both pages alive, so each list keeps its state and EventBus
        // registration while the other page is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new HomePagerAdapter(this, getChildFragmentManager()));

        selectTab(0);
        getHeaderView().setLeftSubTextColor(R.color.btn_second_color);
    }

    @Override
    protected void onSubTitleConfirm() {
        Intent intent = new Intent(context, PrimaryFilterActivity.class);
        startActivity(intent);
    }

    /**
     * Example: on discover (0), tapping title 0 posts SimpleEvent(0, 0) and discover scrolls up.
     * Tapping title 1 switches pages.
     */
    @Override
    protected void onTitleClick(int position) {
        if (currentPage == position) {
            EventBus.getDefault().post(new SimpleEvent(0,
                    currentPage == 0 ? 0 : 1));
        } else {
            selectTab(position);
        }
    }

    final void selectTab(int position) {
        currentPage = position;
        viewPager.setCurrentItem(currentPage);
        getHeaderView().setMainTitleSelectedIndex(currentPage);
        // The filter entry applies only to the discover feed, so it is shown only on page 0.
        getHeaderView().setLeftSubShow(currentPage == 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    /**
     * Holds a reference to the fragment so the page count can come from the header's current title
     * count.
     */
    static class HomePagerAdapter extends FragmentPagerAdapter {

        final HomeFragment homeFragment;

        public HomePagerAdapter(HomeFragment fragment, FragmentManager fm) {
            super(fm);
            homeFragment = fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 have a fragment here.
            BaseListFragment f = null;
            switch (position) {
                case 0:
                    f = HomeDiscoverFragment.newInstance();
                    break;
                case 1:
                    f = HomeFollowFragment.newInstance();
                    break;
            }

            return f;
        }

        @Override
        public int getCount() {
            return homeFragment.getHeaderView().getMainTitleSize();
        }
    }

    @Override
    protected String getTitleText() {
        return "发现|关注";
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home_follow;
    }

    @Override
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected Object getLeftContent() {
        return "筛选";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super so the index sits in the same Bundle the framework stores.
        outState.putInt("pageIndex", currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs selectTab again after restore so the pager and header match the saved page and not
        // the default page 0.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("pageIndex", currentPage);
            selectTab(currentPage);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewShareCreatedEvent(SimpleEvent e) {
        if (e.code == 2) {
            selectTab(1);
        }
    }
}
