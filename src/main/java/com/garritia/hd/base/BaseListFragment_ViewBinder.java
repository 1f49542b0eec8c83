/*
 * Butter Knife entry point that binds a BaseListFragment by building its
 * BaseListFragment_ViewBinding and returning it as the Unbinder.
 */
package com.garritia.hd.base;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BaseListFragment_ViewBinder implements ViewBinder<BaseListFragment> {
  @Override
  public Unbinder bind(Finder finder, BaseListFragment target, Object source) {
    return new BaseListFragment_ViewBinding<>(target, finder, source);
  }
}
