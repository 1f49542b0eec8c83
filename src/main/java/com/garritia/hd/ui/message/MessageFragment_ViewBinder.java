/*
 * Butter Knife factory for MessageFragment. bind creates a MessageFragment_ViewBinding, which sets
 * the pager field and is returned as the Unbinder.
 */
package com.garritia.hd.ui.message;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageFragment_ViewBinder implements ViewBinder<MessageFragment> {
  @Override
  public Unbinder bind(Finder finder, MessageFragment target, Object source) {
    return new MessageFragment_ViewBinding<>(target, finder, source);
  }
}
