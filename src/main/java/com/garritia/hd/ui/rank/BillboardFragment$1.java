package com.garritia.hd.ui.rank;

import android.support.v4.view.ViewPager;

/**
 * Relays swipes to selectPage so the header stays in step with the pager.
 */
class BillboardFragment$1 extends ViewPager.SimpleOnPageChangeListener {
	final BillboardFragment fragment;

	BillboardFragment$1(BillboardFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPageSelected(int i) {
		this.fragment.selectPage(i);
	}
}
