/*
 * Binds the views of the CalendarActivity layout into the activity's fields and clears them again,
 * as a ButterKnife Unbinder. The one-argument constructor uses the activity's window decor view as
 * the search root and passes it to the second constructor. That constructor looks up each id and
 * assigns the cast view to the matching field. unbind may be called only once, after binding; it
 * drops the activity reference and sets every bound field back to null.
 */
package com.evvovo.gotasks.calendarUI;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.calendar.view.MonthPager;

public class CalendarActivity_ViewBinding implements Unbinder {
  private CalendarActivity target;

  /**
   * Searches the whole window, so the activity's content view must already be set or the lookups
   * below fail.
   */
  public CalendarActivity_ViewBinding(CalendarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CalendarActivity_ViewBinding(CalendarActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // text names the field in that error.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.calendarAc_list, "field 'rvList'", RecyclerView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.monthPager = Utils.findRequiredViewAsType(source, R.id.monthPager, "field 'monthPager'", MonthPager.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.calist_back, "field 'back'", ImageView.class);
    target.calist_title = Utils.findRequiredViewAsType(source, R.id.calist_title, "field 'calist_title'", TextView.class);
    target.calist_more = Utils.findRequiredViewAsType(source, R.id.calist_more, "field 'calist_more'", ImageView.class);
    target.add_task = Utils.findRequiredViewAsType(source, R.id.ca_add_inbox, "field 'add_task'", ImageView.class);
    target.one = Utils.findRequiredViewAsType(source, R.id.zone, "field 'one'", TextView.class);
    target.two = Utils.findRequiredViewAsType(source, R.id.ztwo, "field 'two'", TextView.class);
    target.three = Utils.findRequiredViewAsType(source, R.id.zthree, "field 'three'", TextView.class);
    target.four = Utils.findRequiredViewAsType(source, R.id.zfour, "field 'four'", TextView.class);
    target.five = Utils.findRequiredViewAsType(source, R.id.zfive, "field 'five'", TextView.class);
    target.six = Utils.findRequiredViewAsType(source, R.id.zsix, "field 'six'", TextView.class);
    target.seven = Utils.findRequiredViewAsType(source, R.id.zseven, "field 'seven'", TextView.class);
  }

  @Override
  public void unbind() {
    CalendarActivity target = this.target;
    // A second call finds the target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views assigned in the constructor.
    target.rvList = null;
    target.coordinatorLayout = null;
    target.monthPager = null;
    target.back = null;
    target.calist_title = null;
    target.calist_more = null;
    target.add_task = null;
    target.one = null;
    target.two = null;
    target.three = null;
    target.four = null;
    target.five = null;
    target.six = null;
    target.seven = null;
  }
}
