/*
 * Looks up the five views of ChangePwActivity by id and assigns them to the activity's fields;
 * unbind sets those fields back to null. The one-argument constructor searches the activity
 * window's decor view. Each lookup throws if the view is missing or has a different type.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class ChangePwActivity_ViewBinding implements Unbinder {
  private ChangePwActivity target;

  @UiThread
  public ChangePwActivity_ViewBinding(ChangePwActivity target) {
    // Delegates to the two-argument constructor, with the decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePwActivity_ViewBinding(ChangePwActivity target, View source) {
    this.target = target;

    target.mBack = Utils.findRequiredViewAsType(source, R.id.change_pw_back, "field 'mBack'", LinearLayout.class);
    target.change_pw_edt = Utils.findRequiredViewAsType(source, R.id.change_pw_edt, "field 'change_pw_edt'", EditText.class);
    target.change_pw_show = Utils.findRequiredViewAsType(source, R.id.change_pw_show, "field 'change_pw_show'", ImageView.class);
    target.conext_layout = Utils.findRequiredViewAsType(source, R.id.conext_layout, "field 'conext_layout'", RelativeLayout.class);
    target.conext_text = Utils.findRequiredViewAsType(source, R.id.conext_text, "field 'conext_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePwActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.change_pw_edt = null;
    target.change_pw_show = null;
    target.conext_layout = null;
    target.conext_text = null;
  }
}
