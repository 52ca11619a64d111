/*
 * Binds the nine view fields of SignupFinalActivity to views found by id under a root view, and
 * clears them again on unbind. Every lookup is required and fails when an id is absent or the view
 * has another type, so the constructor must run after the activity's layout is set. unbind may be
 * called only once.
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

public class SignupFinalActivity_ViewBinding implements Unbinder {
  private SignupFinalActivity target;

  @UiThread
  public SignupFinalActivity_ViewBinding(SignupFinalActivity target) {
    // With no root given, the search starts at the window's decor view, so it covers the whole
    // content of the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignupFinalActivity_ViewBinding(SignupFinalActivity target, View source) {
    this.target = target;

    target.txtFirstName = Utils.findRequiredViewAsType(source, R.id.txtFirstName, "field 'txtFirstName'", EditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.lblAgree = Utils.findRequiredViewAsType(source, R.id.lblAgree, "field 'lblAgree'", TextView.class);
    target.lblTerm = Utils.findRequiredViewAsType(source, R.id.lblTerm, "field 'lblTerm'", TextView.class);
    target.lblAlready = Utils.findRequiredViewAsType(source, R.id.lblAlready, "field 'lblAlready'", TextView.class);
    target.lblSignin = Utils.findRequiredViewAsType(source, R.id.lblSignin, "field 'lblSignin'", TextView.class);
    target.realFrame = Utils.findRequiredViewAsType(source, R.id.realFrame, "field 'realFrame'", LinearLayout.class);
    target.myScrollView = Utils.findRequiredViewAsType(source, R.id.myScrollView, "field 'myScrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignupFinalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields makes a second unbind call hit the check above and
    // throw.
    this.target = null;

    // Setting each field to null drops the activity's references to the views, so they are not
    // held after unbinding.
    target.txtFirstName = null;
    target.txtEmail = null;
    target.txtPassword = null;
    target.lblAgree = null;
    target.lblTerm = null;
    target.lblAlready = null;
    target.lblSignin = null;
    target.realFrame = null;
    target.myScrollView = null;
  }
}
