/*
 * Hosts three ranking pages in a ViewPager, each a CrunchiesFragment made from its tab index, and
 * keeps the header's title tabs in step through selectPage. Title taps, swipes and state restore
 * all go through selectPage, which records currentPage, moves the pager, highlights the title and
 * shows the right sub-button only on the VIP page. Tapping the title that is already selected
 * posts a SimpleEvent for that page instead. The "展示我" header action opens DisplayMineActivity for
 * a result, and an OK result calls the registered refresh listener.
 */
package com.garritia.hd.ui.rank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseAppCompatFragment;
import com.garritia.hd.entity.event.SimpleEvent;

import org.greenrobot.eventbus.EventBus;

public class BillboardFragment extends BaseAppCompatFragment {
	@BindView(R.id.view_pager)
	ViewPager mViewPager;

	/**
	 * -1 means no page is selected yet, so no title tap can match it before initContent calls
	 * selectPage(0).
	 */
	private int currentPage = -1;//当前页
	private OnBuyDisplayRequestRefresh refreshListener;//提交展示信息是否成功的回调

	@Override
	protected String getPageName() {
		return getClass().getSimpleName();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_billboard;
	}

	@Override
	protected void initContent(View rootView) {
		mViewPager.setAdapter(new BillboardPagerAdapter(this, getChildFragmentManager()));
		// With three pages, a limit of 3 keeps every page's fragment alive instead of destroying
		// pages when they scroll off screen.
		mViewPager.setOffscreenPageLimit(3);
		selectPage(0);
		getHeaderView().setRightSubTextColor(R.color.violet);
	}

	@Override
	protected void onSubTitleCancel() {
		Intent intent = new Intent(context, DisplayMineActivity.class);
		startActivityForResult(intent, 1001);
	}

	@Override
	protected Object getRightContent() {
		return "展示我";
	}

	@Override
	protected void onTitleClick(int index) {
		if (currentPage == index) {//重复点击当前tab时发送对应页的事件
			// Page 0 posts code 8, page 1 posts 9, and any other page posts 10; for example,
			// tapping "VIP" again while on it posts SimpleEvent(0, 9).
			EventBus.getDefault().post(new SimpleEvent(0, currentPage == 0 ? 8 : currentPage == 1 ? 9 : 10));
		} else {
			selectPage(index);
		}
	}

	final void selectPage(int index) {
		currentPage = index;
		mViewPager.setCurrentItem(currentPage);
		getHeaderView().setMainTitleSelectedIndex(currentPage);
		// Only page 1 (VIP) shows the right sub-button, which leads to onSubTitleCancel and the
		// display screen.
		getHeaderView().setRightSubShow(currentPage == 1);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so swipes drive selectPage only while the
		// fragment is resumed and each resume adds the listener once.
		mViewPager.addOnPageChangeListener(pageChangeListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		mViewPager.removeOnPageChangeListener(pageChangeListener);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new PageListener(this);

	@Override
	protected String getTitleText() {
		return "红人|VIP|写真";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so that onViewStateRestored can reselect the same page after the fragment is
		// recreated.
		outState.putInt("pageIndex", currentPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// Falls back to the current value if the key is absent.
			currentPage = savedInstanceState.getInt("pageIndex", currentPage);
			selectPage(currentPage);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The refresh runs only for request 1001 with RESULT_OK and only when a listener has been
		// set.
		if (resultCode == Activity.RESULT_OK && requestCode == 1001 && refreshListener != null)
			refreshListener.onRefresh();
	}

	public void setRefreshListener(OnBuyDisplayRequestRefresh listener) {
		refreshListener = listener;
	}

	public interface OnBuyDisplayRequestRefresh {
		void onRefresh();
	}

	static class PageListener extends ViewPager.SimpleOnPageChangeListener {
		final BillboardFragment fragment;

		PageListener(BillboardFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPageSelected(int position) {
			// Swipes go through selectPage so that currentPage, the title highlight and the right
			// sub-button match the visible page.
			this.fragment.selectPage(position);
		}
	}

	static class BillboardPagerAdapter extends FragmentPagerAdapter {
		final BillboardFragment fragment;
		/**
		 * Only the length is used, which fixes the page count at 3.
		 */
		private String[] tabTitles = new String[]{"红人", "VIP", "写真"};

		public BillboardPagerAdapter(BillboardFragment fragment, FragmentManager fm) {
			super(fm);
			this.fragment = fragment;
		}

		@Override
		public Fragment getItem(int position) {
			// The tab position is handed to each page as its index, which distinguishes 红人, VIP
			// and 写真.
			return CrunchiesFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return this.tabTitles.length;
		}
	}
}//End of Class
