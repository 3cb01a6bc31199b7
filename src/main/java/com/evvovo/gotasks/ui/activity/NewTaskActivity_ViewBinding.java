/*
 * Binds thirty-one views of a NewTaskActivity by resource id into its fields and clears the same
 * fields on unbind. The fields are two EditTexts, seven TextViews, twelve RelativeLayouts, four
 * ImageViews, five LinearLayouts and one RecyclerView. Several sections are bound as a pair of
 * layouts named with and without a trailing 2, alongside a text view and a LinearLayout ending in
 * _x. Either constructor fills every field or throws on the first missing view, so the activity
 * never sees a partly filled set from a successful bind. The activity stays referenced in target
 * until the single allowed unbind.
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

public class NewTaskActivity_ViewBinding implements Unbinder {
  private NewTaskActivity target;

  public NewTaskActivity_ViewBinding(NewTaskActivity target) {
    // Searches the window's decor view, so the whole new-task layout must already be set on the
    // activity when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public NewTaskActivity_ViewBinding(NewTaskActivity target, View source) {
    this.target = target;

    // Lookups run top to bottom, and the first absent id throws IllegalStateException naming its
    // quoted field. Fields assigned before that point stay set on the activity.
    target.newTaskName = Utils.findRequiredViewAsType(source, R.id.newTask_name, "field 'newTaskName'", EditText.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.newTask_cancel, "field 'cancel'", TextView.class);
    // Both note and newTaskName are fetched as EditText, so the views behind these ids must be
    // EditText or a subclass.
    target.note = Utils.findRequiredViewAsType(source, R.id.newTask_note, "field 'note'", EditText.class);
    target.choose_date_layout = Utils.findRequiredViewAsType(source, R.id.choose_date_layout, "field 'choose_date_layout'", RelativeLayout.class);
    target.remind_layout = Utils.findRequiredViewAsType(source, R.id.remind_me_layout, "field 'remind_layout'", RelativeLayout.class);
    target.project_layout = Utils.findRequiredViewAsType(source, R.id.newTask_pro_layout, "field 'project_layout'", RelativeLayout.class);
    target.tag_layout = Utils.findRequiredViewAsType(source, R.id.addTag_layout, "field 'tag_layout'", RelativeLayout.class);
    target.choose_date_img = Utils.findRequiredViewAsType(source, R.id.choose_date_img, "field 'choose_date_img'", ImageView.class);
    target.remind_img = Utils.findRequiredViewAsType(source, R.id.remind_me_img, "field 'remind_img'", ImageView.class);
    target.project_img = Utils.findRequiredViewAsType(source, R.id.newTask_pro_img, "field 'project_img'", ImageView.class);
    target.tag_img = Utils.findRequiredViewAsType(source, R.id.addTag_img, "field 'tag_img'", ImageView.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.newTask_save, "field 'save'", TextView.class);
    // This begins the second member of each layout pair. Both layouts in a pair are required, so
    // removing either from the layout makes binding fail.
    target.choose_date_layout2 = Utils.findRequiredViewAsType(source, R.id.choose_date_layout2, "field 'choose_date_layout2'", RelativeLayout.class);
    target.date_text = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'date_text'", TextView.class);
    // The _x fields here and below are LinearLayouts, unlike their neighbouring RelativeLayouts,
    // so each cast must match its own view type.
    target.date_x = Utils.findRequiredViewAsType(source, R.id.newdate_x, "field 'date_x'", LinearLayout.class);
    target.project_layout2 = Utils.findRequiredViewAsType(source, R.id.newTask_pro_layout2, "field 'project_layout2'", RelativeLayout.class);
    target.newTask_pro_text = Utils.findRequiredViewAsType(source, R.id.newTask_pro_text, "field 'newTask_pro_text'", TextView.class);
    target.pro_x = Utils.findRequiredViewAsType(source, R.id.newTask_Pro_x, "field 'pro_x'", LinearLayout.class);
    target.tag_layout2 = Utils.findRequiredViewAsType(source, R.id.addTag_layout2, "field 'tag_layout2'", RelativeLayout.class);
    // The field tagSmall_rv comes from the id tagItem_rv, so error text reports the field name,
    // not the id.
    target.tagSmall_rv = Utils.findRequiredViewAsType(source, R.id.tagItem_rv, "field 'tagSmall_rv'", RecyclerView.class);
    target.remind_layout2 = Utils.findRequiredViewAsType(source, R.id.remind_me_layout2, "field 'remind_layout2'", RelativeLayout.class);
    target.remind_text = Utils.findRequiredViewAsType(source, R.id.newTask_remind_text, "field 'remind_text'", TextView.class);
    target.remind_x = Utils.findRequiredViewAsType(source, R.id.newTask_remind_x, "field 'remind_x'", LinearLayout.class);
    // The repeat and repeat-end groups follow the same pattern: a layout, its 2 partner, a text
    // view and an _x LinearLayout. That makes eight more required views.
    target.repeat_layout = Utils.findRequiredViewAsType(source, R.id.repeat_layout, "field 'repeat_layout'", RelativeLayout.class);
    target.repeat_layout2 = Utils.findRequiredViewAsType(source, R.id.repeat_layout2, "field 'repeat_layout2'", RelativeLayout.class);
    target.repeat_text = Utils.findRequiredViewAsType(source, R.id.repeat_text, "field 'repeat_text'", TextView.class);
    target.repeat_x = Utils.findRequiredViewAsType(source, R.id.repeat_x, "field 'repeat_x'", LinearLayout.class);
    target.repeat_end_text = Utils.findRequiredViewAsType(source, R.id.repeat_end_text, "field 'repeat_end_text'", TextView.class);
    target.repeat_end_x = Utils.findRequiredViewAsType(source, R.id.repeat_end_x, "field 'repeat_end_x'", LinearLayout.class);
    target.repeat_end_layout = Utils.findRequiredViewAsType(source, R.id.repeat_end_layout, "field 'repeat_end_layout'", RelativeLayout.class);
    target.repeat_end_layout2 = Utils.findRequiredViewAsType(source, R.id.repeat_end_layout2, "field 'repeat_end_layout2'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NewTaskActivity target = this.target;
    // Reading target into a local and nulling the member first means a second call throws instead
    // of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All thirty-one fields set in the constructor are nulled here. A field added to the
    // constructor must be added here too, or the activity keeps that view after unbind.
    target.newTaskName = null;
    target.cancel = null;
    target.note = null;
    target.choose_date_layout = null;
    target.remind_layout = null;
    target.project_layout = null;
    target.tag_layout = null;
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
    target.tag_layout2 = null;
    target.tagSmall_rv = null;
    target.remind_layout2 = null;
    target.remind_text = null;
    target.remind_x = null;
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
