/*
 * Answers each bind request for PubShareActivity with a new PubShareActivity_ViewBinding, which
 * then sets its fields and click handlers.
 */
package com.garritia.hd.ui.home;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PubShareActivity_ViewBinder implements ViewBinder<PubShareActivity> {
  @Override
  public Unbinder bind(Finder finder, PubShareActivity target, Object source) {
    return new PubShareActivity_ViewBinding<>(target, finder, source);
  }
}
