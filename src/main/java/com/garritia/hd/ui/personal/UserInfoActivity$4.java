package com.garritia.hd.ui.personal;

import android.content.DialogInterface;

/**
 * Handles the bottom menu from onRightClick. When the user is already blocked, index 0 is the
 * unblock entry.
 */
class UserInfoActivity$4 implements DialogInterface.OnClickListener {
	final UserInfoActivity activity;

	UserInfoActivity$4(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(
			DialogInterface dialog,
			int which
	) {
		switch(which) {
			case 0:
				UserInfoActivity.requestBlock(this.activity, 0);
				break;
			case 1:
				// Index 1 only exists when the user is not blocked, so reporting always leads to a
				// block.
				this.activity.showReportDialog();
		}

	}
}
