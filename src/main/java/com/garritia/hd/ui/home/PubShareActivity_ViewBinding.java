/*
 * Wires PubShareActivity's four share item views. The constructor looks up each required view by
 * id, casts it into the target's field, keeps its own reference and attaches a debouncing listener
 * that forwards to target.onClick. unbind undoes all of this once, and a second call throws.
 */
package com.garritia.hd.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.garritia.hd.R;
import com.garritia.hd.view.ShareItemView;

public class PubShareActivity_ViewBinding<T extends PubShareActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses its null as the already-cleared marker.
   */
  protected T target;

  /**
   * Held here, apart from the target's field, so unbind can detach the listener from the same view
   * that got it.
   */
  private View viewSivWechat;

  private View viewSivSina;

  private View viewSivFriends;

  private View viewSivQzone;

  public PubShareActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // A missing view makes the lookup fail, and the description names the field and method that
    // needed it.
    view = finder.findRequiredView(source, R.id.siv_wechat, "field 'mSivWechat' and method 'onClick'");
    target.mSivWechat = finder.castView(view, R.id.siv_wechat, "field 'mSivWechat'", ShareItemView.class);
    viewSivWechat = view;
    // The debouncing wrapper drops rapid repeat clicks, so a quick double tap does not start two
    // shares.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.siv_sina, "field 'mSivSina' and method 'onClick'");
    target.mSivSina = finder.castView(view, R.id.siv_sina, "field 'mSivSina'", ShareItemView.class);
    viewSivSina = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.siv_friends, "field 'mSivFriends' and method 'onClick'");
    target.mSivFriends = finder.castView(view, R.id.siv_friends, "field 'mSivFriends'", ShareItemView.class);
    viewSivFriends = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Each view follows the same pattern, and every handler calls the single onClick, which tells
    // them apart by view id.
    view = finder.findRequiredView(source, R.id.siv_qzone, "field 'mSivQzone' and method 'onClick'");
    target.mSivQzone = finder.castView(view, R.id.siv_qzone, "field 'mSivQzone'", ShareItemView.class);
    viewSivQzone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  public void unbind() {
    T target = this.target;
    // Checking target first makes a second unbind fail at once instead of calling methods on the
    // nulled view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSivWechat = null;
    target.mSivSina = null;
    target.mSivFriends = null;
    target.mSivQzone = null;

    // Listeners are removed so the views no longer hold a path back to the activity.
    viewSivWechat.setOnClickListener(null);
    viewSivWechat = null;
    viewSivSina.setOnClickListener(null);
    viewSivSina = null;
    viewSivFriends.setOnClickListener(null);
    viewSivFriends = null;
    viewSivQzone.setOnClickListener(null);
    viewSivQzone = null;

    // Cleared last; this null is what the check at the top detects.
    this.target = null;
  }
}
