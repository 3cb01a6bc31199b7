/*
 * Binds ProListActivity's three view fields (the back button, the project RecyclerView and the
 * new-project layout) to their layout ids with Butter Knife, and unbind nulls them again. A lookup
 * throws if its id is missing or has the wrong type. A second unbind throws IllegalStateException
 * because target is already null.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class ProListActivity_ViewBinding implements Unbinder {
    private ProListActivity target;

    @UiThread
    public ProListActivity_ViewBinding(ProListActivity target) {
        // Searches from the decor view, so setContentView must have run before this binding is
        // created.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ProListActivity_ViewBinding(ProListActivity target, View source) {
        this.target = target;

        target.back_btn = Utils.findRequiredViewAsType(source, R.id.pro_list_back, "field 'back_btn'", LinearLayout.class);
        target.mRecycle = Utils.findRequiredViewAsType(source, R.id.pro_list_recycle, "field 'mRecycle'", RecyclerView.class);
        target.new_pro_layout = Utils.findRequiredViewAsType(source, R.id.new_pro_layout, "field 'new_pro_layout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back_btn = null;
        target.mRecycle = null;
        target.new_pro_layout = null;
    }
}
