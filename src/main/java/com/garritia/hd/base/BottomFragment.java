/*
 * Base fragment that inflates getLayoutResId once and reuses that root view whenever the view is
 * recreated, binding it again each time. onViewCreated then calls initViews, initData and
 * initListeners in that order. onResume and onPause mark page start and end for MobclickAgent
 * under getPageName, and onDestroyView releases the binding while the root view is kept.
 */
package com.garritia.hd.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.umeng.analytics.MobclickAgent;
import com.garritia.hd.utils.ACache;
import com.garritia.hd.utils.ToastUtil;

public abstract class BottomFragment extends Fragment {

    public Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateView uses this context for ACache, so it must be set before the view is created.
        context = activity;
    }

    public ACache cache;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cache = ACache.getInstance(context);
        // A view recreated from the back stack gets the same root view back, with whatever state
        // it held.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
        initData();
        initListeners();
    }

    private Toast toast;

    public void showToast(String content, int duration) {
        toast = ToastUtil.showToast(getActivity(), content);
    }

    public void showToast(String content) {
        showToast(content, Toast.LENGTH_SHORT);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }

    private View rootView;
    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding made by the latest onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract int getLayoutResId();

    /**
     * Should return the same name at resume and at pause, so page start and end pair up.
     */
    protected abstract String getPageName();
}
