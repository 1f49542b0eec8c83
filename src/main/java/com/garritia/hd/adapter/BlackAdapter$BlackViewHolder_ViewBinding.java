/*
 * Looks up the four row views of a BlackViewHolder by id and assigns them to its fields, then
 * clears those fields again on unbind.
 */
package com.garritia.hd.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.garritia.hd.R;

import butterknife.Unbinder;
import butterknife.internal.Finder;

public class BlackAdapter$BlackViewHolder_ViewBinding<T extends BlackAdapter.BlackViewHolder> implements Unbinder {
  protected T target;

  public BlackAdapter$BlackViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if an id is absent or its view has another type,
    // and the string names the field in that error.
    target.ivHeader = finder.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDescriptor = finder.findRequiredViewAsType(source, R.id.tv_descriptor, "field 'tvDescriptor'", TextView.class);
    target.tvSex = finder.findRequiredViewAsType(source, R.id.tv_sex, "field 'tvSex'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivHeader = null;
    target.tvName = null;
    target.tvDescriptor = null;
    target.tvSex = null;

    this.target = null;
  }
}
