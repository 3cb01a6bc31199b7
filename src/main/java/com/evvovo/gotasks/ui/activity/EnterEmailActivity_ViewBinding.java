/*
 * Looks up five views in a source tree, assigns them to the fields of EnterEmailActivity, and
 * nulls them on unbind. The one-argument constructor searches the window's decor view, so the
 * content view must already be set; unbind may run only once.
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

public class EnterEmailActivity_ViewBinding implements Unbinder {
    private EnterEmailActivity target;

    public EnterEmailActivity_ViewBinding(EnterEmailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup fails immediately if the id is missing or the view has another class; the quoted
     * text names the field in that error.
     */
    public EnterEmailActivity_ViewBinding(EnterEmailActivity target, View source) {
        this.target = target;

        target.enter_back = Utils.findRequiredViewAsType(source, R.id.enter_back, "field 'enter_back'", LinearLayout.class);
        target.enter_email_edt = Utils.findRequiredViewAsType(source, R.id.enter_email_edt, "field 'enter_email_edt'", EditText.class);
        target.enter_email_x = Utils.findRequiredViewAsType(source, R.id.enter_email_x, "field 'enter_email_x'", ImageView.class);
        target.enter_text_layout = Utils.findRequiredViewAsType(source, R.id.enter_text_layout, "field 'enter_text_layout'", RelativeLayout.class);
        target.enter_next = Utils.findRequiredViewAsType(source, R.id.enter_next, "field 'enter_next'", TextView.class);
    }

    @Override
    public void unbind() {
        EnterEmailActivity target = this.target;
        // A second unbind throws; the target is dropped before the fields are nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.enter_back = null;
        target.enter_email_edt = null;
        target.enter_email_x = null;
        target.enter_text_layout = null;
        target.enter_next = null;
    }
}
