package com.garritia.hd.ui.rank;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.garritia.hd.view.CountdownImageView;
import com.garritia.hd.view.ExpandScrollView;
import com.garritia.hd.view.NoGridView;

public class CrunchiesFragment_ViewBinding<T extends CrunchiesFragment>
        implements Unbinder {

    protected T target;

    public CrunchiesFragment_ViewBinding(T target, Finder finder, Object source) {
        // Every lookup here is required, so a missing id or a view of the wrong type fails at bind
        // time instead of leaving a null field behind.
        this.target = target;
        target.rlFirstExhibition = finder.findRequiredViewAsType(source, 2131558671, "field 'rlFirstExhibition'", RelativeLayout.class);
        target.flTop1Container = finder.findRequiredViewAsType(source, 2131558672, "field 'flTop1Container'", FrameLayout.class);
        target.ivTop1 = finder.findRequiredViewAsType(source, 2131558673, "field 'ivTop1'", CountdownImageView.class);
        target.flTop2Container = finder.findRequiredViewAsType(source, 2131558674, "field 'flTop2Container'", FrameLayout.class);
        target.ivTop2 = finder.findRequiredViewAsType(source, 2131558675, "field 'ivTop2'", CountdownImageView.class);
        target.flTop3Container = finder.findRequiredViewAsType(source, 2131558676, "field 'flTop3Container'", FrameLayout.class);
        target.ivTop3 = finder.findRequiredViewAsType(source, 2131558677, "field 'ivTop3'", CountdownImageView.class);
        target.noGridView = finder.findRequiredViewAsType(source, 2131558678, "field 'noGridView'", NoGridView.class);
        target.rootView = finder.findRequiredView(source, 2131558530, "field 'rootView'");
        target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, 2131558564, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mFootView = finder.findRequiredView(source, 2131558729, "field 'mFootView'");
        target.mExpandScrollView = finder.findRequiredViewAsType(source, 2131558670, "field 'mExpandScrollView'", ExpandScrollView.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Drops every view reference so the fragment no longer holds on to views after its layout
        // is released.
        t.rlFirstExhibition = null;
        t.flTop1Container = null;
        t.ivTop1 = null;
        t.flTop2Container = null;
        t.ivTop2 = null;
        t.flTop3Container = null;
        t.ivTop3 = null;
        t.noGridView = null;
        t.rootView = null;
        t.mSwipeRefreshLayout = null;
        t.mFootView = null;
        t.mExpandScrollView = null;
        this.target = null;
    }
}
