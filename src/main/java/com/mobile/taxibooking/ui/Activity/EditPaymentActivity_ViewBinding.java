/*
 * Connects the @BindView fields of EditPaymentActivity to views found by id, and clears them
 * again. The one-argument constructor searches the activity's window. The two-argument one looks
 * up each id under the given source view, and findRequiredViewAsType fails if a view is missing or
 * of another type. unbind first checks and clears its target reference and then nulls each bound
 * field.
 */
package com.mobile.taxibooking.ui.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class EditPaymentActivity_ViewBinding implements Unbinder {
  private EditPaymentActivity target;

  @UiThread
  public EditPaymentActivity_ViewBinding(EditPaymentActivity target) {
    // The decor view is the root of the whole window, so ids anywhere in the content layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditPaymentActivity_ViewBinding(EditPaymentActivity target, View source) {
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblTopic = Utils.findRequiredViewAsType(source, R.id.lblTopic, "field 'lblTopic'", TextView.class);
    target.imgCard = Utils.findRequiredViewAsType(source, R.id.imgCard, "field 'imgCard'", ImageView.class);
    target.txtCardNumber = Utils.findRequiredViewAsType(source, R.id.txtCardNumber, "field 'txtCardNumber'", EditText.class);
    target.imgTakeCard = Utils.findRequiredViewAsType(source, R.id.imgTakeCard, "field 'imgTakeCard'", ImageView.class);
    target.txtMMYY = Utils.findRequiredViewAsType(source, R.id.txtMMYY, "field 'txtMMYY'", EditText.class);
    target.txtCVV = Utils.findRequiredViewAsType(source, R.id.txtCVV, "field 'txtCVV'", EditText.class);
    target.txtZIP = Utils.findRequiredViewAsType(source, R.id.txtZIP, "field 'txtZIP'", EditText.class);
    target.viewPrimary = Utils.findRequiredViewAsType(source, R.id.viewPrimary, "field 'viewPrimary'", LinearLayout.class);
    target.imgPrimary = Utils.findRequiredViewAsType(source, R.id.imgPrimary, "field 'imgPrimary'", ImageView.class);
    target.lblDelete = Utils.findRequiredViewAsType(source, R.id.lblDelete, "field 'lblDelete'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPaymentActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call trips the check above.
    this.target = null;

    target.lblTitle = null;
    target.lblTopic = null;
    target.imgCard = null;
    target.txtCardNumber = null;
    target.imgTakeCard = null;
    target.txtMMYY = null;
    target.txtCVV = null;
    target.txtZIP = null;
    target.viewPrimary = null;
    target.imgPrimary = null;
    target.lblDelete = null;
  }
}
