package com.garritia.hd.ui.personal;

import com.garritia.hd.entity.User;
import com.garritia.hd.http.FunClient;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.http.Result;
import com.garritia.hd.utils.DialogUtils;
import com.garritia.hd.utils.JsonUtils;

import org.json.JSONException;

/**
 * Handles the profile-load reply and fills the header views from the parsed user.
 */
class UserInfoActivity$1 implements FunClient.OnResponse {
	final UserInfoActivity activity;

	UserInfoActivity$1(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(
			int flag,
			Result result
	) {
		// On failure the server's extra text is shown and the loading dialog closes.
		if(result.isSuccess()) {
			try {
				// Replaces the activity's user, so later follow and block requests act on the
				// server copy.
				this.activity.user = JsonUtils.getInstance().parseObject(result.getData().getString("user"), User.class);
				ImageWrapper.showActivityImage(this.activity, this.activity.avatarView, this.activity.user.getAvatar());
				// Sex 0 shows male; any other value shows female.
				this.activity.sexView.setText(this.activity.user.getSex() == 0?"男":"女");
				this.activity.titleView.setText(this.activity.user.getName());
				// Friendship values outside 0 to 2 leave the button text unchanged.
				switch(this.activity.user.getFriendship()) {
					case 0 :
						this.activity.friendButton.setText("未关注");
						break;
					case 1 :
						this.activity.friendButton.setText("已关注");
						break;
					case 2 :
						this.activity.friendButton.setText("互相关注");
						break;
				}
			} catch(JSONException e) {
				e.printStackTrace();
			} finally {
				DialogUtils.dismissDialog(this.activity.loadingDialog);
			}
		} else {
			this.activity.showToast(result.getExtra());
			DialogUtils.dismissDialog(this.activity.loadingDialog);
		}

	}

	@Override
	public void onProgress(int flag, int error) {
		DialogUtils.dismissDialog(this.activity.loadingDialog);
	}
}
