/*
 * Base activity for screens whose header is a Toolbar holding a PicFunHeaderView. The initViews
 * hook finds the toolbar and its child views, wires the header, sets the toolbar's navigation
 * icon, installs the toolbar as the support action bar, and then calls initContent. Subclasses
 * supply header content through getLeftContent, getRightContent and getTitleText, and receive
 * clicks through onTitleClick, onNavigationBack and onSubTitleCancel. A layout without the toolbar
 * leaves the header and title views null, and the binding steps then skip their work.
 */
package com.garritia.hd.base;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.garritia.hd.R;
import com.garritia.hd.view.PicFunHeaderView;

public abstract class BaseAppCompatActivity extends BottomActivity {

	private Toolbar toolbar;

	private TextView titleView;

	private PicFunHeaderView headerView;

	public PicFunHeaderView getHeaderView() {
		return headerView;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	protected abstract void initContent();
	
	protected Object getRightContent() {
		return null;
	}
	
	/**
	 * The default is a drawable resource id. Where the toolbar has a title view, a non-null value
	 * must be an Integer, because bindToolbar casts it without checking.
	 */
	protected Object getLeftContent() {
		return R.mipmap.ic_back;
	}
	
	protected void onTitleClick(int position) {
		
	}
	
	protected void onSubTitleCancel() {
		
	}
	
	protected void onNavigationBack() {
		onBackPressed();
	}

	@Override
	protected void initViews() {
		toolbar = (Toolbar) findViewById(R.id.rl_header);
		// The header and title views are looked up only inside the toolbar, so without a toolbar
		// both stay null.
		if(toolbar != null) {
			headerView = (PicFunHeaderView) toolbar.findViewById(R.id.header_container);
			titleView = (TextView) toolbar.findViewById(R.id.screen_filter_title);
		}

		// The header and toolbar are configured before initContent, so subclass code sees a
		// finished header.
		bindHeaderView();
		bindToolbar();
		setupActionBar();
		initContent();
	}


	protected String getTitleText() {
		return null;
	}

	private void bindToolbar() {
		// The navigation icon and its listener are set only when the toolbar's title view exists.
		if(titleView != null) {
			String title = getTitleText();
			if(title != null) {
				titleView.setText(title);
			}
			if(toolbar != null) {
				Object icon = getLeftContent();
				if (icon != null) {
					// The navigation icon is set only when getLeftContent returns non-null, so
					// returning null leaves the toolbar without a back arrow.
					toolbar.setNavigationIcon((Integer) icon);
					toolbar.setNavigationOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onNavigationBack();
						}
					});
				}
			}
		}
	}

	private void setupActionBar() {
		if(toolbar != null) {
			setSupportActionBar(toolbar);
		}
	}

	private void bindHeaderView() {
		if (headerView != null) {
			headerView.setOnSubTitleClickListener(new PicFunHeaderView.OnSubTitleClickListener() {
				@Override
				public void onSubTitleClick(boolean isLeft) {
					// A click on the left subtitle acts like navigation back, while the right one is
					// left to the subclass.
					if (isLeft) {
						onNavigationBack();
					} else {
						onSubTitleCancel();
					}
				}
			});

			headerView.setOnTitleClickListener(new PicFunHeaderView.onTitleClickListener() {
				@Override
				public void onTitleClick(int position) {
					BaseAppCompatActivity.this.onTitleClick(position);
				}
			});

			// left and right content is either a text or a drawable resource id
			Object leftContent = getLeftContent();
			if (leftContent != null) {
				if (leftContent instanceof String) {
					headerView.setLeftSubText((String) leftContent);
				} else {
					headerView.setLeftSubSrc((Integer) leftContent);
				}
			}
			Object rightContent = getRightContent();
			if (rightContent != null) {
				if (rightContent instanceof String) {
					headerView.setRightSubText((String) rightContent);
				} else {
					headerView.setRightSubSrc((Integer) rightContent);
				}
			}

			// The same title text goes to both the toolbar's TextView and the header view.
			String title = getTitleText();
			if (title != null) {
				headerView.setTitles(title);
			}
		}
	}
}
