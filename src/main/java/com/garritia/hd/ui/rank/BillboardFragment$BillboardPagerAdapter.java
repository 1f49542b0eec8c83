package com.garritia.hd.ui.rank;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One CrunchiesFragment per tab. tabTitles fixes the count at 3.
 */
class BillboardFragment$BillboardPagerAdapter extends FragmentPagerAdapter {
	final BillboardFragment fragment;
	private String[] tabTitles = new String[]{"红人", "VIP", "写真"};

	public BillboardFragment$BillboardPagerAdapter(BillboardFragment fragment, FragmentManager fm) {
		super(fm);
		this.fragment = fragment;
	}

	@Override
	public Fragment getItem(int position) {
		// The position is passed through as the list type, 0 to 2.
		return CrunchiesFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return this.tabTitles.length;
	}
}
