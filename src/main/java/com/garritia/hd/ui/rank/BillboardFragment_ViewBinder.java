/*
 * Butter Knife binder that, for a BillboardFragment and a view source, returns a new
 * BillboardFragment_ViewBinding, which does the actual binding.
 */
package com.garritia.hd.ui.rank;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BillboardFragment_ViewBinder implements ViewBinder<BillboardFragment> {
  @Override
  public Unbinder bind(Finder finder, BillboardFragment target, Object source) {
    return new BillboardFragment_ViewBinding<>(target, finder, source);
  }
}
