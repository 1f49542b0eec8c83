/*
 * Butter Knife factory for MessageRecordFragment. bind returns a
 * MessageRecordFragment_ViewBinding, which binds the base list views and the withdraw button.
 */
package com.garritia.hd.ui.message;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageRecordFragment_ViewBinder implements ViewBinder<MessageRecordFragment> {
  @Override
  public Unbinder bind(Finder finder, MessageRecordFragment target, Object source) {
    return new MessageRecordFragment_ViewBinding<>(target, finder, source);
  }
}
