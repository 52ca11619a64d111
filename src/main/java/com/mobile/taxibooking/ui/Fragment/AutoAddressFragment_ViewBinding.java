/*
 * Connects the AutoAddressFragment's address field, list, two frames, title, scroll view and one
 * plain view to its fields by id. The constructor fills them from the inflated root, and unbind
 * clears them. Once unbound, the fragment must not use these fields, since they become null.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class AutoAddressFragment_ViewBinding implements Unbinder {
  private AutoAddressFragment target;

  @UiThread
  public AutoAddressFragment_ViewBinding(AutoAddressFragment target, View source) {
    this.target = target;

    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.txtAddress, "field 'txtAddress'", EditText.class);
    // The field name and the layout id differ here (mRecyclerView versus myRecyclerView), so
    // renaming either needs this line changed.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.myRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.tmpFrame = Utils.findRequiredViewAsType(source, R.id.tmpFrame, "field 'tmpFrame'", LinearLayout.class);
    target.realFrame = Utils.findRequiredViewAsType(source, R.id.realFrame, "field 'realFrame'", LinearLayout.class);
    target.lblPageTitle = Utils.findRequiredViewAsType(source, R.id.lblPageTitle, "field 'lblPageTitle'", TextView.class);
    target.myScrollView = Utils.findRequiredViewAsType(source, R.id.myScrollView, "field 'myScrollView'", ScrollView.class);
    // findRequiredView returns an untyped View, so this field receives it without a type check.
    target.dectectView = Utils.findRequiredView(source, R.id.dectectView, "field 'dectectView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoAddressFragment target = this.target;
    // Clearing target first makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtAddress = null;
    target.mRecyclerView = null;
    target.tmpFrame = null;
    target.realFrame = null;
    target.lblPageTitle = null;
    target.myScrollView = null;
    target.dectectView = null;
  }
}
