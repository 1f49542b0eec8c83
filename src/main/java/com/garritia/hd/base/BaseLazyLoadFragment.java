/*
 * Defers loading until the fragment is shown: every visible hint sets visible and reloads through
 * onVisible, while hiding clears it.
 */
package com.garritia.hd.base;

public abstract class BaseLazyLoadFragment extends BottomFragment {

	protected boolean visible;

	protected abstract void loadData();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			visible = true;
			onVisible();
		} else {
			visible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		loadData();
	}

	protected void onInvisible() {

	}
}
