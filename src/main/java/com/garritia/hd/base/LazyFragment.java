/*
 * Tracks the visibility hint given through setUserVisibleHint and calls lazyLoad each time the
 * fragment becomes visible, leaving subclasses to check whether their views are ready.
 */
package com.garritia.hd.base;

import android.support.v4.app.Fragment;

/**
 * 类描述：Fragment基类
 */
public abstract class LazyFragment extends Fragment {
    protected boolean isVisibleToUser;

    /**
     * Fragment当前状态是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        /**
         * 判断是否可见
         */
        if (getUserVisibleHint()) {
            // The field mirrors getUserVisibleHint, so subclasses can test it in lazyLoad.
            this.isVisibleToUser = true;
            onVisible();
        } else {
            this.isVisibleToUser = false;
            onInvisible();
        }
    }

    /**
     * 可见
     */
    protected void onVisible() {
        lazyLoad();
    }

    /**
     * 不可见
     */
    protected void onInvisible() {

    }

    /**
     * 委托给子类实现
     */
    protected abstract void lazyLoad();
}
