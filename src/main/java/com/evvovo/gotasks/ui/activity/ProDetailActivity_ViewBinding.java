/*
 * Connects ProDetailActivity's view fields to the views of its layout with Butter Knife and clears
 * them again. The constructor looks up each resource id in the source view and stores the cast
 * result in the matching field of the target. unbind later nulls those same fields. The two steps
 * must run in that order and once each, because a second unbind throws. The one-argument
 * constructor searches the activity window's decor view, so it only finds views after the content
 * view has been set.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class ProDetailActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity being bound and becomes null after unbind, which is how a repeated unbind
     * is detected.
     */
    private ProDetailActivity target;

    @UiThread
    public ProDetailActivity_ViewBinding(ProDetailActivity target) {
        // Uses the window's decor view as the search root, so every id below must exist somewhere
        // in the activity's current view tree.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ProDetailActivity_ViewBinding(ProDetailActivity target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType throws IllegalStateException when the id is missing from
        // source or the view is not of the given class, and the quoted field name goes into the
        // message. A layout change that drops or retypes any of these views therefore fails here
        // at bind time rather than later on use.
        target.back_btn = Utils.findRequiredViewAsType(source, R.id.pro_list_back2, "field 'back_btn'", LinearLayout.class);
        target.more_btn = Utils.findRequiredViewAsType(source, R.id.new_pro_layout_more, "field 'more_btn'", LinearLayout.class);
        target.pro_detail_del = Utils.findRequiredViewAsType(source, R.id.pro_detail_del, "field 'pro_detail_del'", RelativeLayout.class);
        target.pro_detail_cancel = Utils.findRequiredViewAsType(source, R.id.pro_detail_cancel, "field 'pro_detail_cancel'", RelativeLayout.class);
        target.pro_detail_done = Utils.findRequiredViewAsType(source, R.id.pro_detail_done, "field 'pro_detail_done'", RelativeLayout.class);
        target.edit_name = Utils.findRequiredViewAsType(source, R.id.pro_detail_name, "field 'edit_name'", EditText.class);
        target.edit_name_x = Utils.findRequiredViewAsType(source, R.id.pro_edit_name_x, "field 'edit_name_x'", ImageView.class);
        target.pro_names_show = Utils.findRequiredViewAsType(source, R.id.pro_name_v, "field 'pro_names_show'", TextView.class);
        target.edit_layout = Utils.findRequiredViewAsType(source, R.id.pro_edit_layout, "field 'edit_layout'", RelativeLayout.class);
        // Each of the six FrameLayout fields is bound from a resource id with a trailing 1 that
        // the field name lacks, so renaming either side means updating the matching line here.
        target.pro_color_one = Utils.findRequiredViewAsType(source, R.id.pro_color_one1, "field 'pro_color_one'", FrameLayout.class);
        target.pro_color_two = Utils.findRequiredViewAsType(source, R.id.pro_color_two1, "field 'pro_color_two'", FrameLayout.class);
        target.pro_color_three = Utils.findRequiredViewAsType(source, R.id.pro_color_three1, "field 'pro_color_three'", FrameLayout.class);
        target.pro_color_four = Utils.findRequiredViewAsType(source, R.id.pro_color_four1, "field 'pro_color_four'", FrameLayout.class);
        target.pro_color_five = Utils.findRequiredViewAsType(source, R.id.pro_color_five1, "field 'pro_color_five'", FrameLayout.class);
        target.pro_color_six = Utils.findRequiredViewAsType(source, R.id.pro_color_six1, "field 'pro_color_six'", FrameLayout.class);
        // The twelve ImageView fields below each take exactly one id: img_1 to img_6 come from
        // img_11 to img_61, and img_N_select comes from img_N_select1.
        target.img_1 = Utils.findRequiredViewAsType(source, R.id.img_11, "field 'img_1'", ImageView.class);
        target.img_2 = Utils.findRequiredViewAsType(source, R.id.img_21, "field 'img_2'", ImageView.class);
        target.img_3 = Utils.findRequiredViewAsType(source, R.id.img_31, "field 'img_3'", ImageView.class);
        target.img_4 = Utils.findRequiredViewAsType(source, R.id.img_41, "field 'img_4'", ImageView.class);
        target.img_5 = Utils.findRequiredViewAsType(source, R.id.img_51, "field 'img_5'", ImageView.class);
        target.img_6 = Utils.findRequiredViewAsType(source, R.id.img_61, "field 'img_6'", ImageView.class);
        target.img_1_select = Utils.findRequiredViewAsType(source, R.id.img_1_select1, "field 'img_1_select'", ImageView.class);
        target.img_2_select = Utils.findRequiredViewAsType(source, R.id.img_2_select1, "field 'img_2_select'", ImageView.class);
        target.img_3_select = Utils.findRequiredViewAsType(source, R.id.img_3_select1, "field 'img_3_select'", ImageView.class);
        target.img_4_select = Utils.findRequiredViewAsType(source, R.id.img_4_select1, "field 'img_4_select'", ImageView.class);
        target.img_5_select = Utils.findRequiredViewAsType(source, R.id.img_5_select1, "field 'img_5_select'", ImageView.class);
        target.img_6_select = Utils.findRequiredViewAsType(source, R.id.img_6_select1, "field 'img_6_select'", ImageView.class);
        target.mparent = Utils.findRequiredViewAsType(source, R.id.mmkparent, "field 'mparent'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProDetailActivity target = this.target;
        // Guards against a double unbind: target is cleared just below, so a second call finds
        // null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that the binding itself no longer references the activity.
        this.target = null;

        // Nulls every field the constructor set, so the activity keeps no view references after
        // unbind. Any field added to the constructor needs a matching line here.
        target.back_btn = null;
        target.more_btn = null;
        target.pro_detail_del = null;
        target.pro_detail_cancel = null;
        target.pro_detail_done = null;
        target.edit_name = null;
        target.edit_name_x = null;
        target.pro_names_show = null;
        target.edit_layout = null;
        target.pro_color_one = null;
        target.pro_color_two = null;
        target.pro_color_three = null;
        target.pro_color_four = null;
        target.pro_color_five = null;
        target.pro_color_six = null;
        target.img_1 = null;
        target.img_2 = null;
        target.img_3 = null;
        target.img_4 = null;
        target.img_5 = null;
        target.img_6 = null;
        target.img_1_select = null;
        target.img_2_select = null;
        target.img_3_select = null;
        target.img_4_select = null;
        target.img_5_select = null;
        target.img_6_select = null;
        target.mparent = null;
    }
}
