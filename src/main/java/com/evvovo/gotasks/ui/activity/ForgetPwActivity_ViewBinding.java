/*
 * Looks up five views in a source tree, assigns them to the fields of ForgetPwActivity, and nulls
 * them on unbind. The one-argument constructor searches the window's decor view, so the content
 * view must already be set; unbind may run only once.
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

public class ForgetPwActivity_ViewBinding implements Unbinder {
    private ForgetPwActivity target;

    public ForgetPwActivity_ViewBinding(ForgetPwActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup fails immediately if the id is missing or the view has another class, and the
     * quoted text names the field. Two ids, forgetpw_edt and forgetpw_layout, differ from the
     * names of the fields they fill.
     */
    public ForgetPwActivity_ViewBinding(ForgetPwActivity target, View source) {
        this.target = target;

        target.forgetpw_back = Utils.findRequiredViewAsType(source, R.id.forgetpw_back, "field 'forgetpw_back'", LinearLayout.class);
        target.forgetpw_email_edt = Utils.findRequiredViewAsType(source, R.id.forgetpw_edt, "field 'forgetpw_email_edt'", EditText.class);
        target.forgetpw_email_x = Utils.findRequiredViewAsType(source, R.id.forgetpw_x, "field 'forgetpw_email_x'", ImageView.class);
        target.forgetpw_text_layout = Utils.findRequiredViewAsType(source, R.id.forgetpw_layout, "field 'forgetpw_text_layout'", RelativeLayout.class);
        target.forgetpw_next = Utils.findRequiredViewAsType(source, R.id.forgetpw_next, "field 'forgetpw_next'", TextView.class);
    }

    @Override
    public void unbind() {
        ForgetPwActivity target = this.target;
        // A second unbind throws; the target is dropped before the fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.forgetpw_back = null;
        target.forgetpw_email_edt = null;
        target.forgetpw_email_x = null;
        target.forgetpw_text_layout = null;
        target.forgetpw_next = null;
    }
}
