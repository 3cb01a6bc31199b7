/*
 * Looks up each view field of GeneralActivity by id under a root view and assigns it, and unbind
 * later sets them all back to null. The one-argument constructor uses the activity's window decor
 * view as the root, so it has to run after setContentView. findRequiredViewAsType throws when an
 * id is not found or the view has another type, and its message names the field.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class GeneralActivity_ViewBinding implements Unbinder {
  private GeneralActivity target;

  public GeneralActivity_ViewBinding(GeneralActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GeneralActivity_ViewBinding(GeneralActivity target, View source) {
    this.target = target;

    target.general_back = Utils.findRequiredViewAsType(source, R.id.general_back, "field 'general_back'", LinearLayout.class);
    target.week_start_layout = Utils.findRequiredViewAsType(source, R.id.week_start_layout, "field 'week_start_layout'", RelativeLayout.class);
    // Field names do not always match the ids: start_page fills startPage_layout.
    target.startPage_layout = Utils.findRequiredViewAsType(source, R.id.start_page, "field 'startPage_layout'", RelativeLayout.class);
    target.tag_layout = Utils.findRequiredViewAsType(source, R.id.tag_set_layout, "field 'tag_layout'", RelativeLayout.class);
    target.pro_layout = Utils.findRequiredViewAsType(source, R.id.pro_set_layout, "field 'pro_layout'", RelativeLayout.class);
    target.badge_layout = Utils.findRequiredViewAsType(source, R.id.badge_layout, "field 'badge_layout'", RelativeLayout.class);
    target.wst_text = Utils.findRequiredViewAsType(source, R.id.wst_text, "field 'wst_text'", TextView.class);
    target.homepage_text = Utils.findRequiredViewAsType(source, R.id.homepage_text, "field 'homepage_text'", TextView.class);
    // The id week_view_off fills mSwitch, the switch GeneralActivity reads for the week-view
    // choice.
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.week_view_off, "field 'mSwitch'", Switch.class);
  }

  @Override
  public void unbind() {
    GeneralActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.general_back = null;
    target.week_start_layout = null;
    target.startPage_layout = null;
    target.tag_layout = null;
    target.pro_layout = null;
    target.badge_layout = null;
    target.wst_text = null;
    target.homepage_text = null;
    target.mSwitch = null;
  }
}
