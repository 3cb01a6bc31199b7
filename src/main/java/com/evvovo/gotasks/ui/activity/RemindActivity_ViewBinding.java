/*
 * Wires RemindActivity's reminder screen to its fields. This covers an on/off switch, the reminder
 * time row, a weekly section with a row and an image for each day from Sunday to Saturday, and the
 * back control. The binding holds the activity in target between construction and unbind.
 * Construction resolves every id against the source view, and unbind clears the same set of fields
 * and the target, refusing a second call.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class RemindActivity_ViewBinding implements Unbinder {
  private RemindActivity target;

  /**
   * Delegates with the decor view as root, so every id below must already exist in the content
   * view that was set before binding.
   */
  public RemindActivity_ViewBinding(RemindActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RemindActivity_ViewBinding(RemindActivity target, View source) {
    this.target = target;

    // remind_switch is cast to the platform android.widget.Switch, so the view with id
    // remind_on_off must be of that class or the lookup throws.
    target.remind_switch = Utils.findRequiredViewAsType(source, R.id.remind_on_off, "field 'remind_switch'", Switch.class);
    target.remind_detail_layout = Utils.findRequiredViewAsType(source, R.id.remind_detail_layout, "field 'remind_detail_layout'", LinearLayout.class);
    target.remindtime_layout = Utils.findRequiredViewAsType(source, R.id.remindtime_layout, "field 'remindtime_layout'", RelativeLayout.class);
    target.remind_time = Utils.findRequiredViewAsType(source, R.id.remind_time, "field 'remind_time'", TextView.class);
    target.week_remind_time = Utils.findRequiredViewAsType(source, R.id.week_remind_time, "field 'week_remind_time'", RelativeLayout.class);
    target.remind_you = Utils.findRequiredViewAsType(source, R.id.remind_you, "field 'remind_you'", ImageView.class);
    target.every_week = Utils.findRequiredViewAsType(source, R.id.every_week, "field 'every_week'", LinearLayout.class);
    // The seven days come in pairs, a RelativeLayout row followed by its ImageView, in
    // Sunday-first order. Ids such as remind_wesday and wesday_img must match the layout exactly,
    // since views are found only by resource id.
    target.remind_sunday = Utils.findRequiredViewAsType(source, R.id.remind_sunday, "field 'remind_sunday'", RelativeLayout.class);
    target.sunday_img = Utils.findRequiredViewAsType(source, R.id.sunday_img, "field 'sunday_img'", ImageView.class);
    target.remind_monday = Utils.findRequiredViewAsType(source, R.id.remind_monday, "field 'remind_monday'", RelativeLayout.class);
    target.monday_img = Utils.findRequiredViewAsType(source, R.id.monday_img, "field 'monday_img'", ImageView.class);
    target.remind_tuesday = Utils.findRequiredViewAsType(source, R.id.remind_tuesday, "field 'remind_tuesday'", RelativeLayout.class);
    target.tuesday_img = Utils.findRequiredViewAsType(source, R.id.tuesday_img, "field 'tuesday_img'", ImageView.class);
    target.remind_wesday = Utils.findRequiredViewAsType(source, R.id.remind_wesday, "field 'remind_wesday'", RelativeLayout.class);
    target.wesday_img = Utils.findRequiredViewAsType(source, R.id.wesday_img, "field 'wesday_img'", ImageView.class);
    target.remind_thursday = Utils.findRequiredViewAsType(source, R.id.remind_thursday, "field 'remind_thursday'", RelativeLayout.class);
    target.thursday_img = Utils.findRequiredViewAsType(source, R.id.thursday_img, "field 'thursday_img'", ImageView.class);
    target.remind_friday = Utils.findRequiredViewAsType(source, R.id.remind_friday, "field 'remind_friday'", RelativeLayout.class);
    target.friday_img = Utils.findRequiredViewAsType(source, R.id.friday_img, "field 'friday_img'", ImageView.class);
    target.remind_saturday = Utils.findRequiredViewAsType(source, R.id.remind_saturday, "field 'remind_saturday'", RelativeLayout.class);
    target.saturday_img = Utils.findRequiredViewAsType(source, R.id.saturday_img, "field 'saturday_img'", ImageView.class);
    // remind_back is typed as a LinearLayout, so the back control is bound as a container view
    // rather than an image.
    target.remind_back = Utils.findRequiredViewAsType(source, R.id.remind_back, "field 'remind_back'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RemindActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is nulled first, and the check above relies on that to detect a repeated unbind.
    this.target = null;

    // Each of the 22 fields assigned in the constructor is reset here. A field added to one list
    // must be added to the other as well.
    target.remind_switch = null;
    target.remind_detail_layout = null;
    target.remindtime_layout = null;
    target.remind_time = null;
    target.week_remind_time = null;
    target.remind_you = null;
    target.every_week = null;
    target.remind_sunday = null;
    target.sunday_img = null;
    target.remind_monday = null;
    target.monday_img = null;
    target.remind_tuesday = null;
    target.tuesday_img = null;
    target.remind_wesday = null;
    target.wesday_img = null;
    target.remind_thursday = null;
    target.thursday_img = null;
    target.remind_friday = null;
    target.friday_img = null;
    target.remind_saturday = null;
    target.saturday_img = null;
    target.remind_back = null;
  }
}
