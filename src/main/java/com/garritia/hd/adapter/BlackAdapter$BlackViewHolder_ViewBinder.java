/*
 * Factory for BlackViewHolder bindings that hands the work to
 * BlackAdapter$BlackViewHolder_ViewBinding, whose constructor looks up the holder's views.
 */
package com.garritia.hd.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BlackAdapter$BlackViewHolder_ViewBinder implements ViewBinder<BlackAdapter.BlackViewHolder> {
  @Override
  public Unbinder bind(Finder finder, BlackAdapter.BlackViewHolder target, Object source) {
    // Delegates so that the Unbinder is built in one place.
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, BlackAdapter.BlackViewHolder target, Object source) {
    return new BlackAdapter$BlackViewHolder_ViewBinding<>(target, finder, source);
  }
}
