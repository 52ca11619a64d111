/*
 * Attaches the AccountFragment's six views to its fields by id and detaches them again. The
 * constructor looks up each view in the inflated root and stores it on the target. unbind nulls
 * those fields and forgets the target.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class AccountFragment_ViewBinding implements Unbinder {
  private AccountFragment target;

  @UiThread
  public AccountFragment_ViewBinding(AccountFragment target, View source) {
    this.target = target;

    // Each lookup throws, with the quoted field name in its message, when the id is absent or the
    // view has another type.
    target.lblUsername = Utils.findRequiredViewAsType(source, R.id.lblUsername, "field 'lblUsername'", TextView.class);
    target.lblGeneral = Utils.findRequiredViewAsType(source, R.id.lblGeneral, "field 'lblGeneral'", TextView.class);
    target.lblEditAccount = Utils.findRequiredViewAsType(source, R.id.lblEditAccount, "field 'lblEditAccount'", TextView.class);
    target.lblNotification = Utils.findRequiredViewAsType(source, R.id.lblNotification, "field 'lblNotification'", TextView.class);
    target.tmpAddress = Utils.findRequiredViewAsType(source, R.id.tmpAddress, "field 'tmpAddress'", TextView.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblUsername = null;
    target.lblGeneral = null;
    target.lblEditAccount = null;
    target.lblNotification = null;
    target.tmpAddress = null;
    target.imgUser = null;
  }
}
