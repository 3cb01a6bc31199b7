/*
 * Binds TagListActivity's three view fields by finding each required view by id and type in a root
 * view, which defaults to the window's decor view. unbind nulls those fields and the stored
 * target, so it succeeds once and a second call throws IllegalStateException.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class TagListActivity_ViewBinding implements Unbinder {
  private TagListActivity target;

  public TagListActivity_ViewBinding(TagListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The string argument names the field in the error Butter Knife raises when a view is missing or
   * has another type.
   */
  public TagListActivity_ViewBinding(TagListActivity target, View source) {
    this.target = target;

    target.back_btn = Utils.findRequiredViewAsType(source, R.id.tag_list_back, "field 'back_btn'", LinearLayout.class);
    target.mRecycle = Utils.findRequiredViewAsType(source, R.id.tag_list_recycle, "field 'mRecycle'", RecyclerView.class);
    target.new_tag_layout = Utils.findRequiredViewAsType(source, R.id.new_tag_layout, "field 'new_tag_layout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    TagListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back_btn = null;
    target.mRecycle = null;
    target.new_tag_layout = null;
  }
}
