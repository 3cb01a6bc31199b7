/*
 * Looks up every view that TaskDetailActivity works with in its inflated layout and stores each
 * one in the matching activity field, then clears all of them again in unbind. The two-argument
 * constructor does all the lookups in one pass, so the activity can use any of these fields only
 * after the binding is built. The target field acts as the shared state: it holds the activity
 * while the binding is live and is set to null on the first unbind, which makes a second unbind
 * fail.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

/**
 * Implements Unbinder, so whoever builds this binding can later call unbind() once to drop the
 * view references it set on the activity.
 */
public class TaskDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); the null check in unbind() relies on it to detect a
   * second call.
   */
  private TaskDetailActivity target;

  /**
   * Uses the window's decor view as the search root, so every id below must be somewhere in the
   * activity's content view by the time this runs.
   */
  public TaskDetailActivity_ViewBinding(TaskDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each Utils.findRequiredViewAsType call looks up the id under source and casts the result to
   * the given class. It throws if the view is missing or has another type, and the quoted field
   * text goes into that error message. Because the fields are written directly, they cannot be
   * private in the activity.
   */
  public TaskDetailActivity_ViewBinding(TaskDetailActivity target, View source) {
    this.target = target;

    target.taskNameEdit = Utils.findRequiredViewAsType(source, R.id.taskDetail_name, "field 'taskNameEdit'", EditText.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.taskDetail_cancel, "field 'cancel'", TextView.class);
    target.note = Utils.findRequiredViewAsType(source, R.id.taskDetail_note, "field 'note'", EditText.class);
    target.choose_date_layout = Utils.findRequiredViewAsType(source, R.id.detail_choose_date_layout, "field 'choose_date_layout'", RelativeLayout.class);
    target.remind_layout = Utils.findRequiredViewAsType(source, R.id.detail_remind_me_layout, "field 'remind_layout'", RelativeLayout.class);
    target.project_layout = Utils.findRequiredViewAsType(source, R.id.detail_pro_layout, "field 'project_layout'", RelativeLayout.class);
    target.tag_layout = Utils.findRequiredViewAsType(source, R.id.detail_addTag_layout, "field 'tag_layout'", RelativeLayout.class);
    // Several controls come in pairs: a first layout such as tag_layout and a second one with the
    // suffix 2. The shown code binds both of each pair to separate ids and does not decide which
    // one is shown.
    target.tag_layout2 = Utils.findRequiredViewAsType(source, R.id.detail_addTag_layout2, "field 'tag_layout2'", RelativeLayout.class);
    target.choose_date_img = Utils.findRequiredViewAsType(source, R.id.detail_choose_date_img, "field 'choose_date_img'", ImageView.class);
    target.remind_img = Utils.findRequiredViewAsType(source, R.id.detail_remind_me_img, "field 'remind_img'", ImageView.class);
    target.project_img = Utils.findRequiredViewAsType(source, R.id.detail_pro_img, "field 'project_img'", ImageView.class);
    target.tag_img = Utils.findRequiredViewAsType(source, R.id.detail_addTag_img, "field 'tag_img'", ImageView.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.taskDetail_save, "field 'save'", TextView.class);
    target.choose_date_layout2 = Utils.findRequiredViewAsType(source, R.id.detail_choose_date_layout2, "field 'choose_date_layout2'", RelativeLayout.class);
    target.date_text = Utils.findRequiredViewAsType(source, R.id.detail_date_text, "field 'date_text'", TextView.class);
    target.date_x = Utils.findRequiredViewAsType(source, R.id.detail_date_x, "field 'date_x'", LinearLayout.class);
    target.project_layout2 = Utils.findRequiredViewAsType(source, R.id.detail_pro_layout2, "field 'project_layout2'", RelativeLayout.class);
    // The field name carries the newTask prefix but is bound to the detail_pro_text id; the field
    // name only matters for the error text.
    target.newTask_pro_text = Utils.findRequiredViewAsType(source, R.id.detail_pro_text, "field 'newTask_pro_text'", TextView.class);
    target.pro_x = Utils.findRequiredViewAsType(source, R.id.detail_Pro_x, "field 'pro_x'", LinearLayout.class);
    target.tagSmall_rv = Utils.findRequiredViewAsType(source, R.id.detail_tagItem_rv, "field 'tagSmall_rv'", RecyclerView.class);
    target.remind_layout2 = Utils.findRequiredViewAsType(source, R.id.detail_remind_me_layout2, "field 'remind_layout2'", RelativeLayout.class);
    target.remind_text = Utils.findRequiredViewAsType(source, R.id.detail_remind_text, "field 'remind_text'", TextView.class);
    target.remind_x = Utils.findRequiredViewAsType(source, R.id.detail_remind_x, "field 'remind_x'", LinearLayout.class);
    // detail_title uses R.id.task_detail_name, a different id from R.id.taskDetail_name bound to
    // taskNameEdit above, so the two must not be swapped when editing the layout.
    target.detail_title = Utils.findRequiredViewAsType(source, R.id.task_detail_name, "field 'detail_title'", TextView.class);
    target.repeat_layout = Utils.findRequiredViewAsType(source, R.id.repeat_layout_td, "field 'repeat_layout'", RelativeLayout.class);
    target.repeat_layout2 = Utils.findRequiredViewAsType(source, R.id.repeat_layout2_td, "field 'repeat_layout2'", RelativeLayout.class);
    target.repeat_text = Utils.findRequiredViewAsType(source, R.id.repeat_text_td, "field 'repeat_text'", TextView.class);
    target.repeat_x = Utils.findRequiredViewAsType(source, R.id.repeat_x_td, "field 'repeat_x'", LinearLayout.class);
    target.repeat_end_text = Utils.findRequiredViewAsType(source, R.id.repeat_end_text_td, "field 'repeat_end_text'", TextView.class);
    target.repeat_end_x = Utils.findRequiredViewAsType(source, R.id.repeat_end_x_td, "field 'repeat_end_x'", LinearLayout.class);
    target.repeat_end_layout = Utils.findRequiredViewAsType(source, R.id.repeat_end_layout_td, "field 'repeat_end_layout'", RelativeLayout.class);
    target.repeat_end_layout2 = Utils.findRequiredViewAsType(source, R.id.repeat_end_layout2_td, "field 'repeat_end_layout2'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing the field so the nulling below still has an
    // activity to write to.
    TaskDetailActivity target = this.target;
    // A second unbind() reaches this with a null target and throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field nulling so that, from here on, the binding itself no longer holds
    // the activity.
    this.target = null;

    // Nulling every bound field lets the views be collected even if the activity object outlives
    // its window; the list must match the one in the constructor, field for field.
    target.taskNameEdit = null;
    target.cancel = null;
    target.note = null;
    target.choose_date_layout = null;
    target.remind_layout = null;
    target.project_layout = null;
    target.tag_layout = null;
    target.tag_layout2 = null;
    target.choose_date_img = null;
    target.remind_img = null;
    target.project_img = null;
    target.tag_img = null;
    target.save = null;
    target.choose_date_layout2 = null;
    target.date_text = null;
    target.date_x = null;
    target.project_layout2 = null;
    target.newTask_pro_text = null;
    target.pro_x = null;
    target.tagSmall_rv = null;
    target.remind_layout2 = null;
    target.remind_text = null;
    target.remind_x = null;
    target.detail_title = null;
    target.repeat_layout = null;
    target.repeat_layout2 = null;
    target.repeat_text = null;
    target.repeat_x = null;
    target.repeat_end_text = null;
    target.repeat_end_x = null;
    target.repeat_end_layout = null;
    target.repeat_end_layout2 = null;
  }
}
