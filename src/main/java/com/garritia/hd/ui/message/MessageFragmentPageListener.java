/*
 * Keeps MessageFragment in step with swipes. On each page selection it stores the new index in the
 * fragment, selects the matching header title and clears that title's tip mark.
 */
package com.garritia.hd.ui.message;

import android.support.v4.view.ViewPager;

class MessageFragmentPageListener extends ViewPager.SimpleOnPageChangeListener {
    final MessageFragment fragment;

    MessageFragmentPageListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.currentIndex = position;
        fragment.getHeaderView().setMainTitleSelectedIndex(fragment.currentIndex);
        fragment.getHeaderView().setMainTitleTipShow(fragment.currentIndex, false);
    }
}
