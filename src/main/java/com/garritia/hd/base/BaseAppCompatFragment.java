/*
 * Fragment counterpart of the header base activity. initViews finds an optional PicFunHeaderView
 * in the fragment's view, binds its listeners and its left, right and title content from the
 * hooks, and then calls initContent. Here a left subtitle click calls onSubTitleConfirm, which
 * finishes the host activity by default, and the default left content is null, so no left item is
 * set unless a subclass provides one.
 */
package com.garritia.hd.base;

import android.os.Bundle;
import android.view.View;

import com.garritia.hd.R;
import com.garritia.hd.view.PicFunHeaderView;

public abstract class BaseAppCompatFragment extends BottomFragment {

	private PicFunHeaderView headerView;

	public PicFunHeaderView getHeaderView() {
		return headerView;
	}

	protected abstract void initContent(View view);

	protected Object getRightContent() {
		return null;
	}

	protected Object getLeftContent() {
		return null;
	}

	protected void onTitleClick(int position) {

	}

	protected void onSubTitleCancel() {

	}

	protected void onSubTitleConfirm() {
		// Runs from a header click, so it relies on the fragment still being attached to its
		// activity.
		getActivity().finish();
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		// The header is optional; without it, no listeners or content are bound.
		headerView = (PicFunHeaderView) view.findViewById(R.id.header_container);
		bindHeaderView();
		initContent(view);
	}

	protected String getTitleText() {
		return null;
	}

	private void bindHeaderView() {
		if (headerView != null) {
			headerView.setOnSubTitleClickListener(new PicFunHeaderView.OnSubTitleClickListener() {
				@Override
				public void onSubTitleClick(boolean isLeft) {
					if (isLeft) {
						onSubTitleConfirm();
					} else {
						onSubTitleCancel();
					}
				}
			});

			headerView.setOnTitleClickListener(new PicFunHeaderView.onTitleClickListener() {
				@Override
				public void onTitleClick(int position) {
					BaseAppCompatFragment.this.onTitleClick(position);
				}
			});

			// left and right content is either a text or a drawable resource id
			Object leftContent = getLeftContent();
			if (leftContent != null) {
				if (leftContent instanceof String) {
					headerView.setLeftSubText((String) leftContent);
				} else {
					// Any non-String value must be an Integer resource id, or the cast throws
					// ClassCastException.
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

			String title = getTitleText();
			if (title != null) {
				headerView.setTitles(title);
			}
		}
	}
}
