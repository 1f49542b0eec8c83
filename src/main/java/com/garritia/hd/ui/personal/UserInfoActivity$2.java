package com.garritia.hd.ui.personal;

import com.garritia.hd.utils.PageChangeAdapter;

/**
 * Keeps the two tab buttons in step with the pager position, including swipes.
 */
class UserInfoActivity$2 extends PageChangeAdapter {
	final UserInfoActivity activity;

	UserInfoActivity$2(UserInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		switch(position) {
			case 0:
				this.activity.picturesTab.setSelected(true);
				this.activity.infoTab.setSelected(false);
				break;
			case 1:
				this.activity.infoTab.setSelected(true);
				this.activity.picturesTab.setSelected(false);
		}

	}
}
