/*
 * Looks up sixteen views in a MainActivity's view tree by resource id and stores each one, cast to
 * its widget type, into the matching field of that activity. One constructor searches the
 * activity's window decor view. The other accepts any root view, so the same lookups can run
 * against a layout inflated elsewhere. The binding holds the activity in target until unbind,
 * which nulls the same sixteen fields and may run only once per binding.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the root of the whole window, so every id below must already be present in
    // the activity's content; binding before the layout is set makes the first required lookup
    // fail.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, citing the quoted field text, when the id is
    // absent, and the cast fails when the view is a different class. A layout change must
    // therefore keep ids and widget types in step with this list.
    target.settings = Utils.findRequiredViewAsType(source, R.id.settings, "field 'settings'", LinearLayout.class);
    target.time_title = Utils.findRequiredViewAsType(source, R.id.main_time_title, "field 'time_title'", TextView.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", ImageView.class);
    target.inbox_layout = Utils.findRequiredViewAsType(source, R.id.main_inbox_layout, "field 'inbox_layout'", RelativeLayout.class);
    target.inbox_count = Utils.findRequiredViewAsType(source, R.id.inbox_count, "field 'inbox_count'", TextView.class);
    target.today_layout = Utils.findRequiredViewAsType(source, R.id.main_today_layout, "field 'today_layout'", RelativeLayout.class);
    target.today_img = Utils.findRequiredViewAsType(source, R.id.today_img, "field 'today_img'", ImageView.class);
    target.today_count = Utils.findRequiredViewAsType(source, R.id.today_count, "field 'today_count'", TextView.class);
    target.tommor_layout = Utils.findRequiredViewAsType(source, R.id.main_tommor_layout, "field 'tommor_layout'", RelativeLayout.class);
    target.tommor_count = Utils.findRequiredViewAsType(source, R.id.tommor_count, "field 'tommor_count'", TextView.class);
    target.calendar_layout = Utils.findRequiredViewAsType(source, R.id.main_calendar_layout, "field 'calendar_layout'", RelativeLayout.class);
    // The id and the field name differ here: main_addPro_layout fills project_layout. The quoted
    // text in any error message names the field, not the id.
    target.project_layout = Utils.findRequiredViewAsType(source, R.id.main_addPro_layout, "field 'project_layout'", RelativeLayout.class);
    target.add_project = Utils.findRequiredViewAsType(source, R.id.main_add_project, "field 'add_project'", ImageView.class);
    target.pro_rv = Utils.findRequiredViewAsType(source, R.id.main_pro_list, "field 'pro_rv'", RecyclerView.class);
    target.add_task = Utils.findRequiredViewAsType(source, R.id.main_add_task, "field 'add_task'", ImageView.class);
    target.main_swipe = Utils.findRequiredViewAsType(source, R.id.main_swipe, "field 'main_swipe'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before being cleared so its fields can still be reached
    // below. A second unbind finds null and throws rather than clearing twice.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to the views, so nothing here
    // keeps them reachable after unbind.
    target.settings = null;
    target.time_title = null;
    target.search = null;
    target.inbox_layout = null;
    target.inbox_count = null;
    target.today_layout = null;
    target.today_img = null;
    target.today_count = null;
    target.tommor_layout = null;
    target.tommor_count = null;
    target.calendar_layout = null;
    target.project_layout = null;
    target.add_project = null;
    target.pro_rv = null;
    target.add_task = null;
    target.main_swipe = null;
  }
}
