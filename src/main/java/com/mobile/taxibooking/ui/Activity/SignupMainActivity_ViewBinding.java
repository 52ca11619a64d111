/*
 * Binds the six view fields of SignupMainActivity to views looked up by id under a root view, and
 * nulls them on unbind. Each lookup is required, so the layout must already be set and must
 * contain every id with the matching widget type.
 */
package com.mobile.taxibooking.ui.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class SignupMainActivity_ViewBinding implements Unbinder {
  private SignupMainActivity target;

  @UiThread
  public SignupMainActivity_ViewBinding(SignupMainActivity target) {
    // Without a root argument, the decor view of the activity's window is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignupMainActivity_ViewBinding(SignupMainActivity target, View source) {
    this.target = target;

    target.lblSignupStatic = Utils.findRequiredViewAsType(source, R.id.lblSignupStatic, "field 'lblSignupStatic'", TextView.class);
    target.lblFacebook = Utils.findRequiredViewAsType(source, R.id.lblFacebook, "field 'lblFacebook'", TextView.class);
    target.btnFacebook = Utils.findRequiredViewAsType(source, R.id.btnFacebook, "field 'btnFacebook'", LinearLayout.class);
    target.btnCreateAccount = Utils.findRequiredViewAsType(source, R.id.btnCreateAccount, "field 'btnCreateAccount'", TextView.class);
    target.lblAlready = Utils.findRequiredViewAsType(source, R.id.lblAlready, "field 'lblAlready'", TextView.class);
    target.lblSignin = Utils.findRequiredViewAsType(source, R.id.lblSignin, "field 'lblSignin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignupMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first turns any later unbind call into an IllegalStateException from the
    // check above.
    this.target = null;

    // Drops the view references held by the activity.
    target.lblSignupStatic = null;
    target.lblFacebook = null;
    target.btnFacebook = null;
    target.btnCreateAccount = null;
    target.lblAlready = null;
    target.lblSignin = null;
  }
}
