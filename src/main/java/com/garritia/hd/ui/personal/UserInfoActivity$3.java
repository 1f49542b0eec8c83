package com.garritia.hd.ui.personal;

import android.view.View;

import com.garritia.hd.ui.home.GestureImageActivity;

/**
 * Opens the avatar full screen. The third argument passed is false.
 */
class UserInfoActivity$3 implements View.OnClickListener {
	final UserInfoActivity activity;

	UserInfoActivity$3(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		GestureImageActivity.start(this.activity, this.activity.user.getAvatar(), false);
	}
}
