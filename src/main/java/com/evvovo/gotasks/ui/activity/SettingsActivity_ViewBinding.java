/*
 * Connects the view fields of SettingsActivity to its layout: the constructor looks up each field
 * by id and expected type, and unbind sets them all back to null. Construction must come after the
 * activity's layout is set, since the lookups read from the window's decor view.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;

    /**
     * Uses the window's decor view as the root, so every id is searched across the whole activity
     * layout.
     */
    public SettingsActivity_ViewBinding(SettingsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the named class; the quoted
        // field name appears in that error.
        target.done = Utils.findRequiredViewAsType(source, R.id.setting_done, "field 'done'", LinearLayout.class);
        target.login = Utils.findRequiredViewAsType(source, R.id.setting_login_btn, "field 'login'", RelativeLayout.class);
        target.calendar = Utils.findRequiredViewAsType(source, R.id.setting_calendar, "field 'calendar'", RelativeLayout.class);
        target.general = Utils.findRequiredViewAsType(source, R.id.setting_general, "field 'general'", RelativeLayout.class);
        target.remind = Utils.findRequiredViewAsType(source, R.id.setting_reminder, "field 'remind'", RelativeLayout.class);
        target.feedback = Utils.findRequiredViewAsType(source, R.id.setting_feedback, "field 'feedback'", RelativeLayout.class);
        target.rate = Utils.findRequiredViewAsType(source, R.id.setting_rate, "field 'rate'", RelativeLayout.class);
        target.user_name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'user_name'", TextView.class);
        target.privacy = Utils.findRequiredViewAsType(source, R.id.privacy, "field 'privacy'", TextView.class);
        target.terms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'terms'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references keeps the activity's fields from holding the views after
        // unbind.
        target.done = null;
        target.login = null;
        target.calendar = null;
        target.general = null;
        target.remind = null;
        target.feedback = null;
        target.rate = null;
        target.user_name = null;
        target.privacy = null;
        target.terms = null;
    }
}
