/*
 * Butter Knife binding that wires a click on the emptyView to the fragment's onClick and clears
 * that listener again on unbind.
 */
package com.garritia.hd.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.garritia.hd.R;

public class BaseListFragment_ViewBinding<T extends BaseListFragment> implements Unbinder {
  protected T target;

  private View emptyView;

  public BaseListFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Fails if the layout lacks R.id.emptyView; the last argument names the method for that error
    // message.
    view = finder.findRequiredView(source, R.id.emptyView, "method 'onClick'");
    emptyView = view;
    // The debouncing listener drops rapid repeat clicks, so one burst of taps triggers a single
    // reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    emptyView.setOnClickListener(null);
    emptyView = null;

    this.target = null;
  }
}
