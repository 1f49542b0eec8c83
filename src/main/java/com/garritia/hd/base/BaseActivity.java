/*
 * Gives each screen a shared header bar. After BottomActivity's onCreate, initHeaderViews finds
 * the back button, title, subtitle and right button by id and fills them from overridable hooks,
 * and initContent then builds the subclass body. Clicks on the three header controls reach onClick
 * and are routed to onBackClick, onRightClick and onSubTitleClick; back finishes the activity by
 * default. The layout present at that point must contain every header id, because each view is
 * used without a null check.
 */
package com.garritia.hd.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garritia.hd.R;

public abstract class BaseActivity extends BottomActivity{

	protected ImageButton backButton;
	private View headerView;
	public TextView titleView;
	protected TextView subTitleView;
	protected ImageButton rightButton;
	
	public TextView getTitleView() {
		return titleView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header is set up first so that initContent can already change it, for example
		// through setHeaderTitle.
		initHeaderViews();
		initContent();
	}
	
	public void setHeaderTitle(String title) {
		titleView.setText(title);
	}
	
	/**
	 * Toggles the right button and the subtitle together.
	 */
	public void setRightVisible(boolean visible) {
		rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		subTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	protected abstract void initContent();
	
	protected abstract String getTitleText();
	
	protected String getSubTitleText() {
		return "";
	}
	
	protected int getBackVisibility() {
		return View.VISIBLE;
	}
	
	protected int getRightVisibility() {
		return View.GONE;
	}

	public View getHeaderView() {
		return headerView;
	}
	
	protected int getRightIconRes() {
		return 0;
	}
	
	protected void initHeaderViews() {
		backButton = (ImageButton) findViewById(R.id.img_back);
		headerView = findViewById(R.id.rl_header);
		titleView = (TextView) findViewById(R.id.tv_title);
		subTitleView = (TextView) findViewById(R.id.tv_sub);
		rightButton = (ImageButton) findViewById(R.id.img_right);
		
		titleView.setText(getTitleText());
		subTitleView.setTextColor(getResources().getColor(R.color.header_sub_text));
		subTitleView.setText(getSubTitleText());
		rightButton.setImageResource(getRightIconRes());
		rightButton.setVisibility(getRightVisibility());
		// The subtitle is forced visible only when it has text; with the default empty subtitle,
		// its layout visibility is kept.
		if(!TextUtils.isEmpty(subTitleView.getText())) {
			subTitleView.setVisibility(View.VISIBLE);
		}
		
		// Passing this compiles because the activity is itself a View.OnClickListener, and every
		// header click ends up in onClick below.
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		subTitleView.setOnClickListener(this);
		backButton.setVisibility(getBackVisibility());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackClick();
			break;
		case R.id.img_right:
			onRightClick();
			break;
		case R.id.tv_sub:
			onSubTitleClick();
			break;
		default:
			break;
		}
	}
	
	protected void onBackClick() {
		this.finish();
	}

	protected void onRightClick() {
	}
	
	protected void onSubTitleClick() {
	}
	
}
