/*
 * Copies eight views from a source view tree into the matching fields of a ChangePwAgainActivity
 * and nulls them again on unbind. The one-argument constructor searches the activity window's
 * decor view, so the content view must already be set; unbind may run only once.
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

public class ChangePwAgainActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; null marks the binding as cleared.
     */
    private ChangePwAgainActivity target;

    public ChangePwAgainActivity_ViewBinding(ChangePwAgainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup fails at once if the id is absent or the view is not of the given class, and the
     * quoted text names the field in that error. A layout edit that drops or retypes one of these
     * ids therefore breaks construction instead of leaving a field null. The ids conext_layout2
     * and conext_text2 are spelled differently from their fields.
     */
    public ChangePwAgainActivity_ViewBinding(ChangePwAgainActivity target, View source) {
        this.target = target;

        target.mBack = Utils.findRequiredViewAsType(source, R.id.change_pw_back2, "field 'mBack'", LinearLayout.class);
        target.change_pw_edt2 = Utils.findRequiredViewAsType(source, R.id.change_pw_edt2, "field 'change_pw_edt2'", EditText.class);
        target.change_show2 = Utils.findRequiredViewAsType(source, R.id.change_pw_show2, "field 'change_show2'", ImageView.class);
        target.change_pw_edt3 = Utils.findRequiredViewAsType(source, R.id.change_pw_edt3, "field 'change_pw_edt3'", EditText.class);
        target.change_show3 = Utils.findRequiredViewAsType(source, R.id.change_pw_show3, "field 'change_show3'", ImageView.class);
        target.context_layout2 = Utils.findRequiredViewAsType(source, R.id.conext_layout2, "field 'context_layout2'", RelativeLayout.class);
        target.context_text2 = Utils.findRequiredViewAsType(source, R.id.conext_text2, "field 'context_text2'", TextView.class);
        target.pw_change_er = Utils.findRequiredViewAsType(source, R.id.pw_change_er, "field 'pw_change_er'", TextView.class);
    }

    @Override
    public void unbind() {
        ChangePwAgainActivity target = this.target;
        // A second call throws; the target reference is dropped before the fields are nulled, so
        // this binding cannot be reused.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBack = null;
        target.change_pw_edt2 = null;
        target.change_show2 = null;
        target.change_pw_edt3 = null;
        target.change_show3 = null;
        target.context_layout2 = null;
        target.context_text2 = null;
        target.pw_change_er = null;
    }
}
