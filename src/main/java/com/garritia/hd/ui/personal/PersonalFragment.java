/*
 * Shows the signed-in user's profile header (avatar, name, id and a sex label) above a two-page
 * pager that holds that user's pictures and info, with two tab buttons kept in step with the
 * pager. initData reads the user from UserManager, fills the header and builds the pager. It
 * relies on the views bound in initViews. initListeners wires the tabs, the page listener and the
 * avatar zoom. A broadcast receiver is registered when the view is created and unregistered when
 * it is destroyed; on the refresh action it runs initData again.
 */
package com.garritia.hd.ui.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.base.BottomFragment;
import com.garritia.hd.cache.UserManager;
import com.garritia.hd.entity.User;
import com.garritia.hd.http.ImageWrapper;
import com.garritia.hd.ui.friend.FriendV2Activity;
import com.garritia.hd.ui.home.GestureImageActivity;
import com.garritia.hd.ui.settings.SettingsActivity;
import com.garritia.hd.utils.AppUtils;
import com.garritia.hd.utils.Logger;
import com.garritia.hd.utils.PageChangeAdapter;
import com.garritia.hd.view.BottomLineButton;

/**
 * 个人主页
 * 
 */

public class PersonalFragment extends BottomFragment implements View.OnClickListener {
	/**
	 * Set by initData and read later by the avatar click and the page adapter, so both use
	 * whichever user the last initData loaded.
	 */
	User user;

	private TextView nameView;
	private TextView sexView;
	private ImageView avatarView;
	private TextView userIdView;
	BottomLineButton pictureTab;
	BottomLineButton infoTab;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		nameView = (TextView) view.findViewById(R.id.user_name);
		view.findViewById(R.id.tv_setting).setOnClickListener(this);
		view.findViewById(R.id.btn_profile).setOnClickListener(this);
		view.findViewById(R.id.btn_friend).setOnClickListener(this);
		view.findViewById(R.id.btn_member).setOnClickListener(this);
		avatarView = (ImageView) view.findViewById(R.id.user_head);
		sexView = (TextView) view.findViewById(R.id.user_sex);
		userIdView = (TextView) view.findViewById(R.id.user_no);
		pictureTab = (BottomLineButton) view.findViewById(R.id.tab_private_picture);
		infoTab = (BottomLineButton) view.findViewById(R.id.tab_private_info);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager_personal);
	}

	@Override
	protected void initData() {
		// Without a cached user, the fragment logs out and returns before the adapter and header
		// are set, so the pager stays empty.
		user = UserManager.getInstance().getUser();
		if (user == null) {
			AppUtils.logout(context);
			return;
		}

		// A new adapter is built on every run, including broadcast refreshes, so the pager always
		// restarts on the picture page.
		pagerAdapter = new PersonalPageAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		pictureTab.setSelected(true);

		ImageWrapper.showImageDefault(context, avatarView, user.getAvatar());

		sexView.setText(user.getSex() == 0 ? "" : "");

		nameView.setText(user.getName());
		// Appending an empty string turns the numeric id into text before it is displayed.
		userIdView.setText(user.getUserId() + "");
	}

	@Override
	protected void initListeners() {
		pictureTab.setOnClickListener(this);
		infoTab.setOnClickListener(this);
		viewPager.addOnPageChangeListener(new TabPageListener());
		// 点头像能放大
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the zoom screen with the avatar of the user loaded by the latest initData.
				GestureImageActivity.start(context, user.getAvatar(), false);

			}
		});

	}

	@Override
	protected int getLayoutResId() {

		return R.layout.fragment_personal;
	}

	@Override
	protected String getPageName() {
		return "PersonalFragment";
	}

	/**
	 * One handler serves the four header buttons and both tabs. Tab clicks only move the pager;
	 * the tab highlight changes later in TabPageListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_setting:
				startActivity(new Intent(context, SettingsActivity.class));
				break;
			case R.id.btn_profile:
				startActivity(new Intent(context, ProfileActivity.class));
				break;
			case R.id.btn_friend:
				startActivity(new Intent(context, FriendV2Activity.class));
				break;
			case R.id.btn_member:
				startActivity(new Intent(context, MemberActivity.class));
				break;
			case R.id.tab_private_picture:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tab_private_info:
				viewPager.setCurrentItem(1);
				break;
		}

	}

	// tabs 
	class TabPageListener extends PageChangeAdapter {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
				case 0:
					pictureTab.setSelected(true);
					infoTab.setSelected(false);
					break;

				case 1:
					infoTab.setSelected(true);
					pictureTab.setSelected(false);
					break;
			}
		}
	}

	class PersonalPageAdapter extends FragmentPagerAdapter {

		public PersonalPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BottomFragment fragment = null;
			switch (position) {
				case 0:
					fragment = PictureFragment.newInstance(user.getUserId());
					break;
				case 1:
					fragment = InfoFragment.newInstance(user.getUserId());
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2; // 图片和资料
		}

	}


	/**
	 * 注册更新数据广播接收器
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The receiver checks the same action string again before acting.
		IntentFilter intentFilter = new IntentFilter("action_personal_refresh_data");
		context.registerReceiver(refreshReceiver, intentFilter);
	}

	/**
	 * 接收广播更新用户数据
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_personal_refresh_data".equals(intent.getAction())) {
				Logger.debug("-------------更新用户数据------------");
				// Reloads the user from UserManager and rebuilds the header and pager.
				initData();
			}
		}
	};

	/**
	 * 反注册
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onViewCreated, so each created view registers the receiver
		// once and unregisters it once.
		context.unregisterReceiver(refreshReceiver);
	}
}
