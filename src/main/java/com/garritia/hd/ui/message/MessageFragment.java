/*
 * Hosts the three message list pages in a ViewPager and keeps the header titles, the pager and
 * currentIndex in step. Tapping a header title switches pages, or, if it is already the current
 * page, posts a scroll-to-top SimpleEvent whose level names that page. Swipes reach the fragment
 * through MessageFragmentPageListener, which is attached only between onResume and onPause. Sticky
 * PushEvents light the tip mark on a title, and currentIndex survives recreation through the saved
 * "pageIndex".
 */
package com.garritia.hd.ui.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseAppCompatFragment;
import com.garritia.hd.entity.event.SimpleEvent;
import com.garritia.hd.http.push.PushEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseAppCompatFragment {

    @BindView(R.id.mVP_message)
    ViewPager mViewPager;
    private MessagePagerAdapter pagerAdapter;
    /**
     * Package-visible so that MessageFragmentPageListener can update it on swipes. Title taps also
     * read it, and it is saved when the fragment is recreated.
     */
    int currentIndex;
    private ViewPager.OnPageChangeListener pageChangeListener = new MessageFragmentPageListener(this);

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_message;
    }

    @Override
    protected String getTitleText() {
        return "评论|赞|消息";
    }

    @Override
    protected String getPageName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void initContent(View view) {
        // With three pages, a limit of 3 keeps every page attached, so switching tabs does not
        // rebuild their lists.
        mViewPager.setOffscreenPageLimit(3);
        pagerAdapter = new MessagePagerAdapter(this, getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentIndex);
        // Registration happens here and unregistration in onDestroyView. As a result, a sticky
        // PushEvent posted while the view was gone is delivered as soon as the view is rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onTitleClick(int position) {
        if (currentIndex == position) {
            // The second argument is 2 for page 0, 3 for page 1 and 4 otherwise, which are the
            // levels the comment, praise and record pages check.
            EventBus.getDefault().post(new SimpleEvent(0, currentIndex == 0 ? 2 : (currentIndex == 1 ? 3 : 4)));//通知当前页滑动到顶部
        } else {
            currentIndex = position;
            mViewPager.setCurrentItem(currentIndex);
            // Choosing a new title also clears that title's tip mark.
            getHeaderView().setMainTitleTipShow(currentIndex, false);
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same listener instance is added here and removed in onPause. So swipes update the
        // header only while the fragment is resumed, and the listener is never attached twice.
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("pageIndex", currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The stored index is read back with the current value as its default, then pushed to
            // both the header selection and the pager.
            currentIndex = savedInstanceState.getInt("pageIndex", currentIndex);
            getHeaderView().setMainTitleSelectedIndex(currentIndex);
            mViewPager.setCurrentItem(currentIndex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleNewMessageEvent(PushEvent event) {
        if (event.type == 1) {
            getHeaderView().setMainTitleTipShow(event.value, true);
            // The sticky copy is removed after handling, so the same push does not mark the title
            // again on the next registration.
            PushEvent pushEvent = EventBus.getDefault().getStickyEvent(PushEvent.class);
            EventBus.getDefault().removeStickyEvent(pushEvent);
        }
    }
}
