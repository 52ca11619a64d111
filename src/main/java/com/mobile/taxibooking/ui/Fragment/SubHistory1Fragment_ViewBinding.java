/*
 * Assigns a SubHistory1Fragment's list, its btnAll button and its content container from a view
 * tree by id. A view that is absent or of another type makes the constructor throw with the
 * field's name. unbind sets the three fields back to null and throws if called a second time.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class SubHistory1Fragment_ViewBinding implements Unbinder {
  private SubHistory1Fragment target;

  @UiThread
  public SubHistory1Fragment_ViewBinding(SubHistory1Fragment target, View source) {
    this.target = target;

    target.myRecyclerView = Utils.findRequiredViewAsType(source, R.id.myRecyclerView, "field 'myRecyclerView'", RecyclerView.class);
    target.btnAll = Utils.findRequiredViewAsType(source, R.id.btnAll, "field 'btnAll'", LinearLayout.class);
    // content is typed LinearLayout, so the layout's R.id.content must be one.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubHistory1Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myRecyclerView = null;
    target.btnAll = null;
    target.content = null;
  }
}
