/*
 * Base activity with swipe-back support. onCreate sets the layout from getLayoutResId, binds
 * views, opens the ACache and registers the activity with ApplicationManager, then calls initViews
 * before initData and finally applies isSwipeBackEnabled. onResume and onPause report the activity
 * to MobclickAgent, and onDestroy has ApplicationManager finish it.
 */
package com.garritia.hd.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.garritia.hd.utils.ACache;
import com.garritia.hd.utils.ApplicationManager;
import com.garritia.hd.utils.ToastUtil;
import com.garritia.hd.view.swipeback.SwipeBackActivity;

public abstract class BottomActivity extends SwipeBackActivity implements View.OnClickListener {

    public ACache cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Binding must come after setContentView so the views it looks up already exist.
        ButterKnife.bind(this);
        cache = ACache.getInstance(this);
        ApplicationManager.getInstance().addActivity(this);
        // initViews runs after binding and cache setup, so bound fields and cache are ready;
        // initData follows it.
        initViews();
        initData();
        setSwipeBackEnabled(isSwipeBackEnabled());
    }

    /**
     * Override and return false to turn swipe-back off for an activity.
     */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private Toast toast;

    public void showToast(String content, int duration) {
        toast = ToastUtil.showToast(this, content);
    }

    public void showToast(String content) {
        showToast(content, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationManager.getInstance().finishActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract int getLayoutResId();


}
