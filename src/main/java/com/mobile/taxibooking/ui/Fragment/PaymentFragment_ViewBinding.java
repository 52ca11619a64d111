/*
 * Assigns a PaymentFragment's list and add button from its view tree by id, and sets both back to
 * null on unbind, which may run only once. A missing or wrongly typed view makes the constructor
 * throw with the field's name.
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

public class PaymentFragment_ViewBinding implements Unbinder {
  private PaymentFragment target;

  @UiThread
  public PaymentFragment_ViewBinding(PaymentFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.my_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btnAdd, "field 'btnAdd'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.btnAdd = null;
  }
}
