/*
 * Binds thirteen views of a MulSelectActivity by resource id into the activity's fields:
 * TextViews, ImageViews, a RecyclerView and several RelativeLayouts. unbind clears them again. As
 * in the other bindings, the single-argument constructor searches the window's decor view, while
 * the two-argument one searches a given root. The activity reference lives in target between
 * construction and the one permitted unbind.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class MulSelectActivity_ViewBinding implements Unbinder {
  private MulSelectActivity target;

  public MulSelectActivity_ViewBinding(MulSelectActivity target) {
    // All thirteen ids must be findable under the decor view at this point, or construction throws
    // on the first missing one.
    this(target, target.getWindow().getDecorView());
  }

  public MulSelectActivity_ViewBinding(MulSelectActivity target, View source) {
    this.target = target;

    // Each call fails fast with the quoted field name if the id is missing or the view's class
    // does not match the requested type.
    target.select_all = Utils.findRequiredViewAsType(source, R.id.select_all, "field 'select_all'", TextView.class);
    target.select_count = Utils.findRequiredViewAsType(source, R.id.select_count, "field 'select_count'", TextView.class);
    // The field selec_done is filled from the id select_done; error text reports the field name as
    // written.
    target.selec_done = Utils.findRequiredViewAsType(source, R.id.select_done, "field 'selec_done'", TextView.class);
    target.mul_recycle = Utils.findRequiredViewAsType(source, R.id.mulSelect_recycle, "field 'mul_recycle'", RecyclerView.class);
    // The edit-bottom container and the four layouts after it are all required RelativeLayouts, so
    // replacing one with another layout class breaks the cast.
    target.mulSelect_edit_bottom = Utils.findRequiredViewAsType(source, R.id.mulSelect_edit_bottom, "field 'mulSelect_edit_bottom'", RelativeLayout.class);
    target.mul_date = Utils.findRequiredViewAsType(source, R.id.mul_date, "field 'mul_date'", RelativeLayout.class);
    target.mul_move = Utils.findRequiredViewAsType(source, R.id.mul_move, "field 'mul_move'", RelativeLayout.class);
    target.mul_delete = Utils.findRequiredViewAsType(source, R.id.mul_delete, "field 'mul_delete'", RelativeLayout.class);
    target.mul_more = Utils.findRequiredViewAsType(source, R.id.mul_more, "field 'mul_more'", RelativeLayout.class);
    target.mul_date_img = Utils.findRequiredViewAsType(source, R.id.mul_date_img, "field 'mul_date_img'", ImageView.class);
    target.dateddd = Utils.findRequiredViewAsType(source, R.id.dateddd, "field 'dateddd'", TextView.class);
    target.mul_move_img = Utils.findRequiredViewAsType(source, R.id.mul_move_img, "field 'mul_move_img'", ImageView.class);
    target.moveddd = Utils.findRequiredViewAsType(source, R.id.moveddd, "field 'moveddd'", TextView.class);
  }

  @Override
  public void unbind() {
    MulSelectActivity target = this.target;
    // Clearing target first makes any later unbind on this object throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each of the thirteen fields bound above is reset to null, in the same order as the lookups.
    target.select_all = null;
    target.select_count = null;
    target.selec_done = null;
    target.mul_recycle = null;
    target.mulSelect_edit_bottom = null;
    target.mul_date = null;
    target.mul_move = null;
    target.mul_delete = null;
    target.mul_more = null;
    target.mul_date_img = null;
    target.dateddd = null;
    target.mul_move_img = null;
    target.moveddd = null;
  }
}
