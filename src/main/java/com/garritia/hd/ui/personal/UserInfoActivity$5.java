package com.garritia.hd.ui.personal;

import android.content.DialogInterface;

/**
 * Handles the report-reason list.
 */
class UserInfoActivity$5 implements DialogInterface.OnClickListener {
	final UserInfoActivity activity;

	UserInfoActivity$5(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(
			DialogInterface dialog,
			int which
	) {
		// Reason indexes 0 to 3 become isReport 1 to 4; 0 means a plain block.
		UserInfoActivity.requestBlock(this.activity, which + 1);
	}
}
