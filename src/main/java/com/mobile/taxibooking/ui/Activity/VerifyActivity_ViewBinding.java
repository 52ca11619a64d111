/*
 * Connects a VerifyActivity's six view fields to the views with matching ids in a given view tree,
 * and sets them back to null on unbind. Utils.findRequiredViewAsType throws an exception naming
 * the field when an id is missing or the view has another type, so a layout change shows up as
 * soon as the screen opens. The one-argument constructor searches the whole window's decor view.
 */
package com.mobile.taxibooking.ui.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class VerifyActivity_ViewBinding implements Unbinder {
  private VerifyActivity target;

  @UiThread
  public VerifyActivity_ViewBinding(VerifyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VerifyActivity_ViewBinding(VerifyActivity target, View source) {
    this.target = target;

    target.lblSms = Utils.findRequiredViewAsType(source, R.id.lblSMS, "field 'lblSms'", TextView.class);
    target.lblPhoneNumber = Utils.findRequiredViewAsType(source, R.id.lblPhoneNumber, "field 'lblPhoneNumber'", TextView.class);
    target.lblResendSms = Utils.findRequiredViewAsType(source, R.id.lblResendSms, "field 'lblResendSms'", TextView.class);
    target.lblPhoneStatic = Utils.findRequiredViewAsType(source, R.id.lblPhoneStatic, "field 'lblPhoneStatic'", TextView.class);
    target.txtCode = Utils.findRequiredViewAsType(source, R.id.txtCode, "field 'txtCode'", EditText.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VerifyActivity target = this.target;
    // Because target is cleared on the first unbind, a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblSms = null;
    target.lblPhoneNumber = null;
    target.lblResendSms = null;
    target.lblPhoneStatic = null;
    target.txtCode = null;
    target.btnNext = null;
  }
}
