/*
 * Wires the ten view fields of TagTaskActivity, from the top-bar icons and title to the
 * swipe-refresh list and the empty-state views, by finding each required view by id and type. The
 * root view defaults to the window's decor view. unbind clears every field and drops the target,
 * so it works only once.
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

public class TagTaskActivity_ViewBinding implements Unbinder {
  private TagTaskActivity target;

  /**
   * Searches the whole window, so the activity's layout must already be set, or the lookups fail.
   */
  public TagTaskActivity_ViewBinding(TagTaskActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TagTaskActivity_ViewBinding(TagTaskActivity target, View source) {
    this.target = target;

    target.tagt_add_inbox = Utils.findRequiredViewAsType(source, R.id.tagt_add_inbox, "field 'tagt_add_inbox'", ImageView.class);
    target.tagt_back = Utils.findRequiredViewAsType(source, R.id.tagt_back, "field 'tagt_back'", ImageView.class);
    target.tagt_more = Utils.findRequiredViewAsType(source, R.id.tagt_more, "field 'tagt_more'", ImageView.class);
    target.tagt_swipe = Utils.findRequiredViewAsType(source, R.id.tagt_swipe, "field 'tagt_swipe'", SwipeRefreshLayout.class);
    target.tagt_recycle = Utils.findRequiredViewAsType(source, R.id.tagt_recycle, "field 'tagt_recycle'", RecyclerView.class);
    target.tagt_top_layout = Utils.findRequiredViewAsType(source, R.id.tagt_top_layout, "field 'tagt_top_layout'", RelativeLayout.class);
    target.tagt_title = Utils.findRequiredViewAsType(source, R.id.tagt_title, "field 'tagt_title'", TextView.class);
    // The three empty-state fields use ids with a _tag suffix that differ from their field names;
    // the quoted text names the field for error messages.
    target.empty_layout = Utils.findRequiredViewAsType(source, R.id.empty_layout_tag, "field 'empty_layout'", RelativeLayout.class);
    target.empty_img = Utils.findRequiredViewAsType(source, R.id.empty_img_tag, "field 'empty_img'", ImageView.class);
    target.empty_text = Utils.findRequiredViewAsType(source, R.id.empty_text_tag, "field 'empty_text'", TextView.class);
  }

  /**
   * A second call finds target already null and throws IllegalStateException.
   */
  @Override
  public void unbind() {
    TagTaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagt_add_inbox = null;
    target.tagt_back = null;
    target.tagt_more = null;
    target.tagt_swipe = null;
    target.tagt_recycle = null;
    target.tagt_top_layout = null;
    target.tagt_title = null;
    target.empty_layout = null;
    target.empty_img = null;
    target.empty_text = null;
  }
}
