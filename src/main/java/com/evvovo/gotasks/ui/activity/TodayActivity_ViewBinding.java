/*
 * Finds the nine views TodayActivity uses, namely its toolbar icons, the swipe-to-refresh
 * container, the task list and the empty-state group, and writes them into the activity's fields;
 * unbind() clears them again. The binding owns the activity reference only until the first unbind,
 * and a second call throws.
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

public class TodayActivity_ViewBinding implements Unbinder {
  private TodayActivity target;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set.
   */
  public TodayActivity_ViewBinding(TodayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a view of the wrong class makes the lookup throw, with the quoted field name
   * in the message.
   */
  public TodayActivity_ViewBinding(TodayActivity target, View source) {
    this.target = target;

    target.add_inbox = Utils.findRequiredViewAsType(source, R.id.today_add_inbox, "field 'add_inbox'", ImageView.class);
    target.today_back = Utils.findRequiredViewAsType(source, R.id.today_back, "field 'today_back'", ImageView.class);
    target.today_more = Utils.findRequiredViewAsType(source, R.id.today_more, "field 'today_more'", ImageView.class);
    target.today_swipe = Utils.findRequiredViewAsType(source, R.id.today_swipe, "field 'today_swipe'", SwipeRefreshLayout.class);
    target.today_recycle = Utils.findRequiredViewAsType(source, R.id.today_recycle, "field 'today_recycle'", RecyclerView.class);
    target.today_top_layout = Utils.findRequiredViewAsType(source, R.id.today_top_layout, "field 'today_top_layout'", RelativeLayout.class);
    // The three empty-state views use ids with the _today suffix, kept apart from the similar ids
    // bound for other screens.
    target.empty_layout = Utils.findRequiredViewAsType(source, R.id.empty_layout_today, "field 'empty_layout'", RelativeLayout.class);
    target.empty_img = Utils.findRequiredViewAsType(source, R.id.empty_img_today, "field 'empty_img'", ImageView.class);
    target.empty_text = Utils.findRequiredViewAsType(source, R.id.empty_text_today, "field 'empty_text'", TextView.class);
  }

  @Override
  public void unbind() {
    TodayActivity target = this.target;
    // A repeated unbind() finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is nulled here, so the two lists must stay in step.
    target.add_inbox = null;
    target.today_back = null;
    target.today_more = null;
    target.today_swipe = null;
    target.today_recycle = null;
    target.today_top_layout = null;
    target.empty_layout = null;
    target.empty_img = null;
    target.empty_text = null;
  }
}
