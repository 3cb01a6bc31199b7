/*
 * Binds SearchActivity's results list, search field, cancel control and five text labels to its
 * fields, and releases them through unbind. Lookups run against the given root view or, by
 * default, the activity's decor view. After unbind the binding cannot be used again.
 */
package com.evvovo.gotasks.ui.activity;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvovo.gotasks.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.search_recycle = Utils.findRequiredViewAsType(source, R.id.search_recycle, "field 'search_recycle'", RecyclerView.class);
    target.search_inbox = Utils.findRequiredViewAsType(source, R.id.search_inbox, "field 'search_inbox'", TextView.class);
    target.search_today = Utils.findRequiredViewAsType(source, R.id.search_today, "field 'search_today'", TextView.class);
    target.search_tommor = Utils.findRequiredViewAsType(source, R.id.search_tommor, "field 'search_tommor'", TextView.class);
    target.search_pro = Utils.findRequiredViewAsType(source, R.id.search_pro, "field 'search_pro'", TextView.class);
    target.search_tag = Utils.findRequiredViewAsType(source, R.id.search_tag, "field 'search_tag'", TextView.class);
    // search_btn is typed as the platform android.widget.SearchView, so the view with id
    // search_button must be that class, not the AppCompat one.
    target.search_btn = Utils.findRequiredViewAsType(source, R.id.search_button, "field 'search_btn'", SearchView.class);
    target.search_cancel = Utils.findRequiredViewAsType(source, R.id.search_cancel, "field 'search_cancel'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // Guards against a second unbind, because the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search_recycle = null;
    target.search_inbox = null;
    target.search_today = null;
    target.search_tommor = null;
    target.search_pro = null;
    target.search_tag = null;
    target.search_btn = null;
    target.search_cancel = null;
  }
}
