/*
 * Looks up the four views CreditsFragment needs in its inflated layout and stores them in its
 * fields when ButterKnife.bind runs. unbind clears the fields again and can succeed only once.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class CreditsFragment_ViewBinding implements Unbinder {
  private CreditsFragment target;

  /**
   * Each lookup throws if the id is missing or the view has a different type. The quoted field
   * name appears in the error message.
   */
  @UiThread
  public CreditsFragment_ViewBinding(CreditsFragment target, View source) {
    this.target = target;

    target.lblMy = Utils.findRequiredViewAsType(source, R.id.lblMy, "field 'lblMy'", TextView.class);
    target.txtPromoCode = Utils.findRequiredViewAsType(source, R.id.txtPromoCode, "field 'txtPromoCode'", EditText.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btnAdd, "field 'btnAdd'", Button.class);
    target.myRecyclerView = Utils.findRequiredViewAsType(source, R.id.myRecyclerView, "field 'myRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditsFragment target = this.target;
    // A second unbind throws instead of silently doing nothing, because target was nulled by the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view tree.
    target.lblMy = null;
    target.txtPromoCode = null;
    target.btnAdd = null;
    target.myRecyclerView = null;
  }
}
