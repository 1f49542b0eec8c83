package com.garritia.hd.ui.personal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garritia.hd.base.BottomFragment;

/**
 * Page 0 shows pictures and page 1 shows info, both for the user's id.
 */
class UserInfoActivity$PersonalPageAdapter extends FragmentPagerAdapter {
	final UserInfoActivity activity;

	public UserInfoActivity$PersonalPageAdapter(
			UserInfoActivity activity,
			FragmentManager fm
	) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 or 1 returns null. getCount keeps positions within 0 to 1.
		BottomFragment result = null;
		switch(position) {
			case 0:
				// Reads user when the page is created. The pages are not rebuilt when the loaded
				// user replaces it.
				result = PictureFragment.newInstance(this.activity.user.getUserId());
				break;
			case 1:
				result = InfoFragment.newInstance(this.activity.user.getUserId());
		}

		return result;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
