/*
 * Finds LoginActivity's eight views by id under a root view and stores them in its fields: the
 * back view, the email text, the password field with its show image, the sign row and its text,
 * the forgot-password text and the progress layout. With one argument the root is the window decor
 * view. findRequiredViewAsType throws when an id is absent or the view type differs, and unbind
 * sets every field back to null.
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

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // The id login_back fills mbackBtn.
    target.mbackBtn = Utils.findRequiredViewAsType(source, R.id.login_back, "field 'mbackBtn'", LinearLayout.class);
    // email is bound as a TextView, while the password is the only EditText here.
    target.email = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'email'", TextView.class);
    target.pw_edt = Utils.findRequiredViewAsType(source, R.id.login_pw_edt, "field 'pw_edt'", EditText.class);
    target.pw_show = Utils.findRequiredViewAsType(source, R.id.login_pw_show, "field 'pw_show'", ImageView.class);
    target.sign_layout = Utils.findRequiredViewAsType(source, R.id.sign_layout, "field 'sign_layout'", RelativeLayout.class);
    target.sign_text = Utils.findRequiredViewAsType(source, R.id.sign_text, "field 'sign_text'", TextView.class);
    target.forget_pw_text = Utils.findRequiredViewAsType(source, R.id.forget_pw_text, "field 'forget_pw_text'", TextView.class);
    target.login_progress_bar = Utils.findRequiredViewAsType(source, R.id.login_progress_bar, "field 'login_progress_bar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // target is cleared on the first unbind, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mbackBtn = null;
    target.email = null;
    target.pw_edt = null;
    target.pw_show = null;
    target.sign_layout = null;
    target.sign_text = null;
    target.forget_pw_text = null;
    target.login_progress_bar = null;
  }
}
