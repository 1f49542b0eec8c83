/*
 * Connects CrunchiesFragment's view fields to the views of an inflated layout and clears them
 * again. The constructor looks up each id through the Finder in source and writes the view into
 * the matching target field, and unbind sets those fields and the held target back to null.
 */
package com.garritia.hd.ui.rank;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.garritia.hd.R;
import com.garritia.hd.view.CountdownImageView;
import com.garritia.hd.view.ExpandScrollView;
import com.garritia.hd.view.NoGridView;

public class CrunchiesFragment_ViewBinding<T extends CrunchiesFragment>
        implements Unbinder {

    protected T target;

    /**
     * Each required lookup fails with an exception naming the field from its description string
     * when the id is absent or the view has another type; rootView and mFootView are taken as
     * plain View, so they get no type check.
     */
    public CrunchiesFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        target.rlFirstExhibition = finder.findRequiredViewAsType(source, R.id.rl_first_exhibition, "field 'rlFirstExhibition'", RelativeLayout.class);
        target.flTop1Container = finder.findRequiredViewAsType(source, R.id.fl_top_1_container, "field 'flTop1Container'", FrameLayout.class);
        target.ivTop1 = finder.findRequiredViewAsType(source, R.id.iv_top_1, "field 'ivTop1'", CountdownImageView.class);
        target.flTop2Container = finder.findRequiredViewAsType(source, R.id.fl_top_2_container, "field 'flTop2Container'", FrameLayout.class);
        target.ivTop2 = finder.findRequiredViewAsType(source, R.id.iv_top_2, "field 'ivTop2'", CountdownImageView.class);
        target.flTop3Container = finder.findRequiredViewAsType(source, R.id.fl_top_3_container, "field 'flTop3Container'", FrameLayout.class);
        target.ivTop3 = finder.findRequiredViewAsType(source, R.id.iv_top_3, "field 'ivTop3'", CountdownImageView.class);
        target.noGridView = finder.findRequiredViewAsType(source, R.id.no_grid_view, "field 'noGridView'", NoGridView.class);
        target.rootView = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
        target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mFootView = finder.findRequiredView(source, R.id.foot_view, "field 'mFootView'");
        target.mExpandScrollView = finder.findRequiredViewAsType(source, R.id.expand_scroll_view, "field 'mExpandScrollView'", ExpandScrollView.class);
    }

    @Override
    public void unbind() {
        // Because target is kept only until unbind, a second call finds it null and throws instead
        // of clearing the fields again.
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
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
        // Dropping the reference lets the fragment be garbage-collected even if this binding
        // object stays reachable.
        this.target = null;
    }
}
