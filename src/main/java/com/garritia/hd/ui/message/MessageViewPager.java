package com.garritia.hd.ui.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garritia.hd.base.BaseListFragment;

/**
 * Positions 0, 1 and 2 map to comment, praise and record; any other position returns null.
 */
class MessageViewPager extends FragmentPagerAdapter {
    final MessageFragment fragment;

    public MessageViewPager(MessageFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        BaseListFragment fragment;
        switch (position) {
            case 0:
                fragment = MessageCommentFragment.newInstance();
                break;
            case 1:
                fragment = MessagePraiseFragment.newInstance();
                break;
            case 2:
                fragment = MessageRecordFragment.newInstance();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The count depends on the header title count, which is expected to be 3.
        return this.fragment.getHeaderView().getMainTitleSize();
    }
}
