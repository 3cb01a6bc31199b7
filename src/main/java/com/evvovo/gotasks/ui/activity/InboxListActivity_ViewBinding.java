/*
 * Finds InboxListActivity's views by id under a root view and stores them in its fields: the image
 * views add_inbox, inbox_back and inbox_more, a SwipeRefreshLayout with its RecyclerView, a top
 * layout, and an empty-state layout with its image and text. The one-argument form uses the
 * activity's window decor view as the root, so the layout has to be set first. unbind clears the
 * nine fields.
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

public class InboxListActivity_ViewBinding implements Unbinder {
  private InboxListActivity target;

  public InboxListActivity_ViewBinding(InboxListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InboxListActivity_ViewBinding(InboxListActivity target, View source) {
    this.target = target;

    target.add_inbox = Utils.findRequiredViewAsType(source, R.id.add_inbox, "field 'add_inbox'", ImageView.class);
    target.inbox_back = Utils.findRequiredViewAsType(source, R.id.inbox_back, "field 'inbox_back'", ImageView.class);
    target.inbox_more = Utils.findRequiredViewAsType(source, R.id.inbox_more, "field 'inbox_more'", ImageView.class);
    // inbox_swipe and inbox_recycle are looked up separately by id; nothing here links the refresh
    // container to the list.
    target.inbox_swipe = Utils.findRequiredViewAsType(source, R.id.inbox_swipe, "field 'inbox_swipe'", SwipeRefreshLayout.class);
    target.inbox_recycle = Utils.findRequiredViewAsType(source, R.id.inbox_recycle, "field 'inbox_recycle'", RecyclerView.class);
    target.top_layout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'top_layout'", RelativeLayout.class);
    target.empty_layout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'empty_layout'", RelativeLayout.class);
    target.empty_img = Utils.findRequiredViewAsType(source, R.id.empty_img, "field 'empty_img'", ImageView.class);
    target.empty_text = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'empty_text'", TextView.class);
  }

  @Override
  public void unbind() {
    InboxListActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.add_inbox = null;
    target.inbox_back = null;
    target.inbox_more = null;
    target.inbox_swipe = null;
    target.inbox_recycle = null;
    target.top_layout = null;
    target.empty_layout = null;
    target.empty_img = null;
    target.empty_text = null;
  }
}
