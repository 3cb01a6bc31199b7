/*
 * Looks up HomePageActivity's nine view fields by id under a root view: the back view, four choice
 * rows and an image for each row. It stores them in the activity, and unbind clears them again.
 * With one argument the root is the activity's window decor view, so it needs setContentView to
 * have run. A missing id or a mismatched view type makes findRequiredViewAsType throw with the
 * field named.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class HomePageActivity_ViewBinding implements Unbinder {
  private HomePageActivity target;

  public HomePageActivity_ViewBinding(HomePageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomePageActivity_ViewBinding(HomePageActivity target, View source) {
    this.target = target;

    // homepage_back fills the view that onClick treats as the exit path.
    target.homepage_back = Utils.findRequiredViewAsType(source, R.id.homepage_back, "field 'homepage_back'", LinearLayout.class);
    target.homepage_layout = Utils.findRequiredViewAsType(source, R.id.homepage_layout, "field 'homepage_layout'", RelativeLayout.class);
    target.todaypage_layout = Utils.findRequiredViewAsType(source, R.id.todaypage_layout, "field 'todaypage_layout'", RelativeLayout.class);
    target.tommorpage_layout = Utils.findRequiredViewAsType(source, R.id.tommorpage_layout, "field 'tommorpage_layout'", RelativeLayout.class);
    target.calendarpage_layout = Utils.findRequiredViewAsType(source, R.id.calendarpage_layout, "field 'calendarpage_layout'", RelativeLayout.class);
    target.homepage_img = Utils.findRequiredViewAsType(source, R.id.homepage_img, "field 'homepage_img'", ImageView.class);
    target.todaypage_img = Utils.findRequiredViewAsType(source, R.id.todaypage_img, "field 'todaypage_img'", ImageView.class);
    target.tommorpage_img = Utils.findRequiredViewAsType(source, R.id.tommorpage_img, "field 'tommorpage_img'", ImageView.class);
    target.calendarpage_img = Utils.findRequiredViewAsType(source, R.id.calendarpage_img, "field 'calendarpage_img'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomePageActivity target = this.target;
    // target is nulled on the first unbind, so calling it twice throws rather than silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homepage_back = null;
    target.homepage_layout = null;
    target.todaypage_layout = null;
    target.tommorpage_layout = null;
    target.calendarpage_layout = null;
    target.homepage_img = null;
    target.todaypage_img = null;
    target.tommorpage_img = null;
    target.calendarpage_img = null;
  }
}
