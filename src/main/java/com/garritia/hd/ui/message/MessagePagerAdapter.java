/*
 * Supplies the MessageFragment pager with its pages. Positions 0, 1 and 2 become new comment,
 * praise and record list fragments, and the page count is taken from the number of header titles
 * rather than fixed here.
 */
package com.garritia.hd.ui.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garritia.hd.base.BaseListFragment;

class MessagePagerAdapter extends FragmentPagerAdapter {
    final MessageFragment fragment;

    public MessagePagerAdapter(MessageFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        BaseListFragment page;
        switch (position) {
            case 0:
                page = MessageCommentFragment.newInstance();
                break;
            case 1:
                page = MessagePraiseFragment.newInstance();
                break;
            case 2:
                page = MessageRecordFragment.newInstance();
                break;
            default:
                // Positions past 2 get no page. The count comes from the header, so the header
                // decides whether such positions are ever requested.
                page = null;
                break;
        }
        return page;
    }

    @Override
    public int getCount() {
        return this.fragment.getHeaderView().getMainTitleSize();
    }
}
