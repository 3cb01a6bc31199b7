/*
 * Binds the nine views of TommorowActivity to its fields: the add, back and more icons, the
 * swipe-refresh container, the list, the top bar and the empty-state layout, image and text.
 * unbind() drops those references once. The flow and the failure cases are the same as in the
 * other activity bindings; only the ids, which carry the tommor prefix or suffix, differ.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class TommorowActivity_ViewBinding implements Unbinder {
  private TommorowActivity target;

  /**
   * Starts the search at the window's decor view, so setContentView must have run first.
   */
  public TommorowActivity_ViewBinding(TommorowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Throws if any of these ids is absent or its view is not of the requested class, naming the
   * field in the message.
   */
  public TommorowActivity_ViewBinding(TommorowActivity target, View source) {
    this.target = target;

    target.add_inbox = Utils.findRequiredViewAsType(source, R.id.tommor_add_inbox, "field 'add_inbox'", ImageView.class);
    target.tommor_back = Utils.findRequiredViewAsType(source, R.id.tommor_back, "field 'tommor_back'", ImageView.class);
    target.tommor_more = Utils.findRequiredViewAsType(source, R.id.tommor_more, "field 'tommor_more'", ImageView.class);
    target.tommor_swipe = Utils.findRequiredViewAsType(source, R.id.tommor_swipe, "field 'tommor_swipe'", SwipeRefreshLayout.class);
    target.tommor_recycle = Utils.findRequiredViewAsType(source, R.id.tommor_recycle, "field 'tommor_recycle'", RecyclerView.class);
    target.tommor_top_layout = Utils.findRequiredViewAsType(source, R.id.tommor_top_layout, "field 'tommor_top_layout'", RelativeLayout.class);
    // The empty_layout, empty_img and empty_text fields share names with those in the Today
    // binding but point at the _tommor ids of this layout.
    target.empty_layout = Utils.findRequiredViewAsType(source, R.id.empty_layout_tommor, "field 'empty_layout'", RelativeLayout.class);
    target.empty_img = Utils.findRequiredViewAsType(source, R.id.empty_img_tommor, "field 'empty_img'", ImageView.class);
    target.empty_text = Utils.findRequiredViewAsType(source, R.id.empty_text_tommor, "field 'empty_text'", TextView.class);
  }

  @Override
  public void unbind() {
    TommorowActivity target = this.target;
    // Guards against a second unbind(), which would find target already cleared and throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases every view set in the constructor so the views are not kept reachable through the
    // activity fields.
    target.add_inbox = null;
    target.tommor_back = null;
    target.tommor_more = null;
    target.tommor_swipe = null;
    target.tommor_recycle = null;
    target.tommor_top_layout = null;
    target.empty_layout = null;
    target.empty_img = null;
    target.empty_text = null;
  }
}
