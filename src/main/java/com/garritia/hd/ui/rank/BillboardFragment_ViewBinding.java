/*
 * Butter Knife binding that finds the required view_pager view in the source at construction and
 * assigns it to the fragment's mViewPager; unbind clears that field and then drops its own target.
 */
package com.garritia.hd.ui.rank;

import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.garritia.hd.R;

public class BillboardFragment_ViewBinding<T extends BillboardFragment> implements Unbinder {
  protected T target;

  public BillboardFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mViewPager = finder.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because the target is cleared at the end, a second unbind call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;

    this.target = null;
  }
}
