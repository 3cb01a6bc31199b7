/*
 * Binds the views of ProTaskActivity's layout to its fields and clears them again. Construction
 * looks up each view by resource id under a source view, which defaults to the window's decor
 * view, and casts it to the field's type. unbind then drops the activity reference and nulls every
 * field, and it may run only once per binding.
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

public class ProTaskActivity_ViewBinding implements Unbinder {
  private ProTaskActivity target;

  /**
   * Uses the activity's decor view as the search root, so the content view must already be set
   * when this binding is created, or the lookups find nothing.
   */
  public ProTaskActivity_ViewBinding(ProTaskActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProTaskActivity_ViewBinding(ProTaskActivity target, View source) {
    this.target = target;

    // Every lookup is required. A missing id, or a view of another class, makes ButterKnife raise
    // an exception whose message includes the quoted field description.
    target.add_inbox = Utils.findRequiredViewAsType(source, R.id.prol_add_inbox, "field 'add_inbox'", ImageView.class);
    target.prol_back = Utils.findRequiredViewAsType(source, R.id.prol_back, "field 'prol_back'", ImageView.class);
    target.prol_more = Utils.findRequiredViewAsType(source, R.id.prol_more, "field 'prol_more'", ImageView.class);
    target.prol_swipe = Utils.findRequiredViewAsType(source, R.id.prol_swipe, "field 'prol_swipe'", SwipeRefreshLayout.class);
    target.prol_recycle = Utils.findRequiredViewAsType(source, R.id.prol_recycle, "field 'prol_recycle'", RecyclerView.class);
    target.top_layout = Utils.findRequiredViewAsType(source, R.id.prol_top_layout, "field 'top_layout'", RelativeLayout.class);
    target.prol_title = Utils.findRequiredViewAsType(source, R.id.prol_title, "field 'prol_title'", TextView.class);
    target.empty_layout = Utils.findRequiredViewAsType(source, R.id.empty_layout_pro, "field 'empty_layout'", RelativeLayout.class);
    target.empty_img = Utils.findRequiredViewAsType(source, R.id.empty_img_pro, "field 'empty_img'", ImageView.class);
    target.empty_text = Utils.findRequiredViewAsType(source, R.id.empty_text_pro, "field 'empty_text'", TextView.class);
  }

  @Override
  public void unbind() {
    ProTaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so a second unbind call fails the
    // null check above and throws.
    this.target = null;

    target.add_inbox = null;
    target.prol_back = null;
    target.prol_more = null;
    target.prol_swipe = null;
    target.prol_recycle = null;
    target.top_layout = null;
    target.prol_title = null;
    target.empty_layout = null;
    target.empty_img = null;
    target.empty_text = null;
  }
}
