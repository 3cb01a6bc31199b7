/*
 * Connects TagDetailActivity's view fields to its layout. The constructor finds each view by id
 * under a root view (by default the window's decor view) and stores it in the matching field,
 * failing when a view is missing or of another type. unbind nulls the same fields and may run only
 * once.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class TagDetailActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind checks this.
   */
  private TagDetailActivity target;

  public TagDetailActivity_ViewBinding(TagDetailActivity target) {
    // The window's decor view holds the whole content layout, so every id is found under it.
    this(target, target.getWindow().getDecorView());
  }

  public TagDetailActivity_ViewBinding(TagDetailActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not the given class; the quoted text names the
    // field in the error.
    target.back_btn = Utils.findRequiredViewAsType(source, R.id.tag_list_back2, "field 'back_btn'", LinearLayout.class);
    target.more_btn = Utils.findRequiredViewAsType(source, R.id.new_tag_layout_more, "field 'more_btn'", LinearLayout.class);
    target.tag_detail_del = Utils.findRequiredViewAsType(source, R.id.tag_detail_del, "field 'tag_detail_del'", RelativeLayout.class);
    target.tag_detail_cancel = Utils.findRequiredViewAsType(source, R.id.tag_detail_cancel, "field 'tag_detail_cancel'", RelativeLayout.class);
    target.tag_detail_done = Utils.findRequiredViewAsType(source, R.id.tag_detail_done, "field 'tag_detail_done'", RelativeLayout.class);
    target.edit_name = Utils.findRequiredViewAsType(source, R.id.tag_detail_name, "field 'edit_name'", EditText.class);
    target.edit_name_x = Utils.findRequiredViewAsType(source, R.id.edit_name_x, "field 'edit_name_x'", ImageView.class);
    target.tag_names_show = Utils.findRequiredViewAsType(source, R.id.tag_name_v, "field 'tag_names_show'", TextView.class);
    target.edit_layout = Utils.findRequiredViewAsType(source, R.id.edit_layout, "field 'edit_layout'", RelativeLayout.class);
    target.mparent = Utils.findRequiredViewAsType(source, R.id.mmtparent, "field 'mparent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    TagDetailActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the views.
    target.back_btn = null;
    target.more_btn = null;
    target.tag_detail_del = null;
    target.tag_detail_cancel = null;
    target.tag_detail_done = null;
    target.edit_name = null;
    target.edit_name_x = null;
    target.tag_names_show = null;
    target.edit_layout = null;
    target.mparent = null;
  }
}
