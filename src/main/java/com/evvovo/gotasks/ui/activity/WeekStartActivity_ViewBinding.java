/*
 * Connects the fifteen views of WeekStartActivity to its fields: the back row, seven weekday rows
 * and seven check icons. This is the binding that ButterKnife.bind(this) in that activity creates
 * through the one-argument constructor. unbind() may run once: it drops the activity reference and
 * nulls each field, and a second call throws. The order of lookups does not matter, but every id
 * must exist in the content view set before binding.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class WeekStartActivity_ViewBinding implements Unbinder {
  private WeekStartActivity target;

  /**
   * Resolves ids from the window's decor view, so the activity must call setContentView before
   * this runs.
   */
  public WeekStartActivity_ViewBinding(WeekStartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Throws if any id is missing or its view is not the stated class, using the quoted field text
   * in the error.
   */
  public WeekStartActivity_ViewBinding(WeekStartActivity target, View source) {
    this.target = target;

    // The back control is a LinearLayout and the day rows are RelativeLayouts; the class given
    // here must match both the field type and the layout's view type.
    target.week_start_back = Utils.findRequiredViewAsType(source, R.id.week_start_back, "field 'week_start_back'", LinearLayout.class);
    target.sunday = Utils.findRequiredViewAsType(source, R.id.week_start_sunday, "field 'sunday'", RelativeLayout.class);
    target.monday = Utils.findRequiredViewAsType(source, R.id.week_start_monday, "field 'monday'", RelativeLayout.class);
    target.tuesday = Utils.findRequiredViewAsType(source, R.id.week_start_tuesday, "field 'tuesday'", RelativeLayout.class);
    target.wesday = Utils.findRequiredViewAsType(source, R.id.week_start_wesday, "field 'wesday'", RelativeLayout.class);
    target.thursday = Utils.findRequiredViewAsType(source, R.id.week_start_thursday, "field 'thursday'", RelativeLayout.class);
    target.friday = Utils.findRequiredViewAsType(source, R.id.week_start_friday, "field 'friday'", RelativeLayout.class);
    target.saturday = Utils.findRequiredViewAsType(source, R.id.week_start_saturday, "field 'saturday'", RelativeLayout.class);
    // The seven check icons are looked up separately from their rows; updateView toggles only
    // these, never the rows.
    target.sunday_img = Utils.findRequiredViewAsType(source, R.id.sunday_img, "field 'sunday_img'", ImageView.class);
    target.monday_img = Utils.findRequiredViewAsType(source, R.id.monday_img, "field 'monday_img'", ImageView.class);
    target.tuesday_img = Utils.findRequiredViewAsType(source, R.id.tuesday_img, "field 'tuesday_img'", ImageView.class);
    target.wesday_img = Utils.findRequiredViewAsType(source, R.id.wesday_img, "field 'wesday_img'", ImageView.class);
    target.thursday_img = Utils.findRequiredViewAsType(source, R.id.thursday_img, "field 'thursday_img'", ImageView.class);
    target.friday_img = Utils.findRequiredViewAsType(source, R.id.friday_img, "field 'friday_img'", ImageView.class);
    target.saturday_img = Utils.findRequiredViewAsType(source, R.id.saturday_img, "field 'saturday_img'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Takes a local copy so the fields can still be cleared after the binding forgets the
    // activity.
    WeekStartActivity target = this.target;
    // The first unbind() empties target, so any repeat call lands here and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each of the fifteen fields set in the constructor; after this, touching them in the
    // activity would give a NullPointerException.
    target.week_start_back = null;
    target.sunday = null;
    target.monday = null;
    target.tuesday = null;
    target.wesday = null;
    target.thursday = null;
    target.friday = null;
    target.saturday = null;
    target.sunday_img = null;
    target.monday_img = null;
    target.tuesday_img = null;
    target.wesday_img = null;
    target.thursday_img = null;
    target.friday_img = null;
    target.saturday_img = null;
  }
}
