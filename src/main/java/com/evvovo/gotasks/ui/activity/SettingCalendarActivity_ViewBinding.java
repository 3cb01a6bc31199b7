/*
 * Looks up the four views of SettingCalendarActivity's layout by id, casts them to the field types
 * and stores them on the activity. unbind nulls them and the target, and throws if run twice.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class SettingCalendarActivity_ViewBinding implements Unbinder {
  private SettingCalendarActivity target;

  public SettingCalendarActivity_ViewBinding(SettingCalendarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingCalendarActivity_ViewBinding(SettingCalendarActivity target, View source) {
    this.target = target;

    target.back_btn = Utils.findRequiredViewAsType(source, R.id.set_calendar_back, "field 'back_btn'", LinearLayout.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.week_view_off, "field 'mSwitch'", Switch.class);
    target.android_calendar = Utils.findRequiredViewAsType(source, R.id.android_calendar, "field 'android_calendar'", RelativeLayout.class);
    // The field you is bound to the id jian, so the field name and the layout id differ.
    target.you = Utils.findRequiredViewAsType(source, R.id.jian, "field 'you'", ImageView.class);
  }

  @Override
  public void unbind() {
    SettingCalendarActivity target = this.target;
    // A null target means unbind already ran on this binding, so the repeated call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back_btn = null;
    target.mSwitch = null;
    target.android_calendar = null;
    target.you = null;
  }
}
