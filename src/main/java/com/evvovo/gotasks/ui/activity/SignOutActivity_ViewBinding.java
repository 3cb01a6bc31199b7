/*
 * Connects SignOutActivity's five view fields to the layout. The constructor looks up each id
 * under the given root, which defaults to the window's decor view, and assigns the matching field;
 * findRequiredViewAsType throws if a view is missing or has another type. unbind nulls the same
 * fields once and throws on a second call.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class SignOutActivity_ViewBinding implements Unbinder {
  private SignOutActivity target;

  public SignOutActivity_ViewBinding(SignOutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignOutActivity_ViewBinding(SignOutActivity target, View source) {
    this.target = target;

    target.out_btn = Utils.findRequiredViewAsType(source, R.id.out_btn, "field 'out_btn'", RelativeLayout.class);
    target.out_email = Utils.findRequiredViewAsType(source, R.id.out_email, "field 'out_email'", TextView.class);
    target.change_pw = Utils.findRequiredViewAsType(source, R.id.change_pw, "field 'change_pw'", RelativeLayout.class);
    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.sign_out_back, "field 'mBackBtn'", LinearLayout.class);
    target.out_progress_bar = Utils.findRequiredViewAsType(source, R.id.out_progress_bar, "field 'out_progress_bar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SignOutActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.out_btn = null;
    target.out_email = null;
    target.change_pw = null;
    target.mBackBtn = null;
    target.out_progress_bar = null;
  }
}
