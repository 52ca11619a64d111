/*
 * Binds the twelve view fields of SignupPhoneActivity, including the phone input, the frame and
 * the scroll view, to views found by id under a root, and clears them on unbind. Every lookup is
 * required: a missing id or a view of another class fails inside the constructor, so the binding
 * must run after the layout is set.
 */
package com.mobile.taxibooking.ui.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class SignupPhoneActivity_ViewBinding implements Unbinder {
  private SignupPhoneActivity target;

  @UiThread
  public SignupPhoneActivity_ViewBinding(SignupPhoneActivity target) {
    // The one-argument form searches from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignupPhoneActivity_ViewBinding(SignupPhoneActivity target, View source) {
    // Kept so unbind knows which activity to clear; a null value afterwards marks the binding as
    // spent.
    this.target = target;

    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblConfirm = Utils.findRequiredViewAsType(source, R.id.lblConfirm, "field 'lblConfirm'", TextView.class);
    target.lblCountryStatic = Utils.findRequiredViewAsType(source, R.id.lblCountryStatic, "field 'lblCountryStatic'", TextView.class);
    target.lblCountryName = Utils.findRequiredViewAsType(source, R.id.lblCountryName, "field 'lblCountryName'", TextView.class);
    target.lblCountryCode = Utils.findRequiredViewAsType(source, R.id.lblCountryCode, "field 'lblCountryCode'", TextView.class);
    target.txtPhonenumber = Utils.findRequiredViewAsType(source, R.id.txtPhonenumber, "field 'txtPhonenumber'", EditText.class);
    target.lblAgree = Utils.findRequiredViewAsType(source, R.id.lblAgree, "field 'lblAgree'", TextView.class);
    target.lblTerm = Utils.findRequiredViewAsType(source, R.id.lblTerm, "field 'lblTerm'", TextView.class);
    target.lblAlready = Utils.findRequiredViewAsType(source, R.id.lblAlready, "field 'lblAlready'", TextView.class);
    target.lblSignin = Utils.findRequiredViewAsType(source, R.id.lblSignin, "field 'lblSignin'", TextView.class);
    target.realFrame = Utils.findRequiredViewAsType(source, R.id.realFrame, "field 'realFrame'", LinearLayout.class);
    // SignupPhoneActivity resizes realFrame and scrolls myScrollView from its delayed and layout
    // callbacks, which rely on these assignments.
    target.myScrollView = Utils.findRequiredViewAsType(source, R.id.myScrollView, "field 'myScrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignupPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind throws instead of running twice.
    this.target = null;

    target.lblTitle = null;
    target.lblConfirm = null;
    target.lblCountryStatic = null;
    target.lblCountryName = null;
    target.lblCountryCode = null;
    // Nulling the fields, the phone input among them, lets the views be released while the
    // activity object lives on.
    target.txtPhonenumber = null;
    target.lblAgree = null;
    target.lblTerm = null;
    target.lblAlready = null;
    target.lblSignin = null;
    target.realFrame = null;
    target.myScrollView = null;
  }
}
