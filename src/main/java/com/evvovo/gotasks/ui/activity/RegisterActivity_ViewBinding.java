/*
 * Connects RegisterActivity's fields to the views of its registration layout and releases them
 * later. The one-argument constructor searches from the activity window, and the two-argument one
 * searches from any given view. unbind nulls the fields and forgets the activity, after which a
 * further unbind throws.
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

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // Field types vary by role. mbackBtn is a LinearLayout and register_progress_bar is a
    // RelativeLayout, so the views with those ids must be of those classes or the cast in the
    // lookup fails.
    target.mbackBtn = Utils.findRequiredViewAsType(source, R.id.register_back, "field 'mbackBtn'", LinearLayout.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.register_email, "field 'email'", TextView.class);
    target.pw_edt = Utils.findRequiredViewAsType(source, R.id.register_pw_edt, "field 'pw_edt'", EditText.class);
    target.pw_show = Utils.findRequiredViewAsType(source, R.id.register_pw_show, "field 'pw_show'", ImageView.class);
    target.copw_edt = Utils.findRequiredViewAsType(source, R.id.register_copw_edt, "field 'copw_edt'", EditText.class);
    target.copw_show = Utils.findRequiredViewAsType(source, R.id.register_copw_show, "field 'copw_show'", ImageView.class);
    target.create_layout = Utils.findRequiredViewAsType(source, R.id.create_layout, "field 'create_layout'", RelativeLayout.class);
    target.create_text = Utils.findRequiredViewAsType(source, R.id.create_text, "field 'create_text'", TextView.class);
    target.pw_error = Utils.findRequiredViewAsType(source, R.id.pw_error, "field 'pw_error'", TextView.class);
    target.register_progress_bar = Utils.findRequiredViewAsType(source, R.id.register_progress_bar, "field 'register_progress_bar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A null target means unbind already ran on this binding, and the IllegalStateException
    // reports the repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point any code in the activity that reads these fields sees null, so view access
    // must not outlive the binding.
    target.mbackBtn = null;
    target.email = null;
    target.pw_edt = null;
    target.pw_show = null;
    target.copw_edt = null;
    target.copw_show = null;
    target.create_layout = null;
    target.create_text = null;
    target.pw_error = null;
    target.register_progress_bar = null;
  }
}
