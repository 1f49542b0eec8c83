/*
 * Extends the base list bindings for MessageRecordFragment. It looks up the mTV_withdraw view,
 * stores it as a TextView in mTvWithdraw and routes its clicks to toWithdraw through a debouncing
 * listener. unbind undoes both after the base bindings.
 */
package com.garritia.hd.ui.message;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.garritia.hd.R;
import com.garritia.hd.base.BaseListFragment_ViewBinding;

public class MessageRecordFragment_ViewBinding<T extends MessageRecordFragment> extends BaseListFragment_ViewBinding<T> {
  private View withdrawView;

  public MessageRecordFragment_ViewBinding(final T fragment, Finder finder, Object source) {
    super(fragment, finder, source);

    View view;
    view = finder.findRequiredView(source, R.id.mTV_withdraw, "field 'mTvWithdraw' and method 'toWithdraw'");
    fragment.mTvWithdraw = finder.castView(view, R.id.mTV_withdraw, "field 'mTvWithdraw'", TextView.class);
    withdrawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.toWithdraw();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied before super.unbind runs, so this class can still clear its own field
    // afterwards, whatever the base does to this.target.
    T target = this.target;
    super.unbind();

    target.mTvWithdraw = null;

    // The view reference is kept so that the click listener can be detached here.
    withdrawView.setOnClickListener(null);
    withdrawView = null;
  }
}
