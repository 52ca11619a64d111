/*
 * Connects NotificationActivity's annotated fields to the views in its layout and later
 * disconnects them. The constructor looks up each id under a source view and assigns the typed
 * result to its field. unbind clears every field and may run only once.
 */
package com.mobile.taxibooking.ui.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class NotificationActivity_ViewBinding implements Unbinder {
  /**
   * This holds the activity until unbind, and null afterwards marks the bindings as cleared.
   */
  private NotificationActivity target;

  @UiThread
  public NotificationActivity_ViewBinding(NotificationActivity target) {
    // With no source view given, the search starts at the window's decor view, so the layout must
    // already be set. NotificationActivity calls ButterKnife.bind after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationActivity_ViewBinding(NotificationActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view has another type, and the quoted field
    // text appears in that message.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblNotification = Utils.findRequiredViewAsType(source, R.id.lblNotification, "field 'lblNotification'", TextView.class);
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btnDone, "field 'btnDone'", TextView.class);
    target.lblAlert = Utils.findRequiredViewAsType(source, R.id.lblAlert, "field 'lblAlert'", TextView.class);
    target.lblLetter = Utils.findRequiredViewAsType(source, R.id.lblLetter, "field 'lblLetter'", TextView.class);
    target.lblOffer = Utils.findRequiredViewAsType(source, R.id.lblOffer, "field 'lblOffer'", TextView.class);
    target.imgAlert = Utils.findRequiredViewAsType(source, R.id.imgAlert, "field 'imgAlert'", ImageView.class);
    target.imgLetter = Utils.findRequiredViewAsType(source, R.id.imgLetter, "field 'imgLetter'", ImageView.class);
    target.imgOffer = Utils.findRequiredViewAsType(source, R.id.imgOffer, "field 'imgOffer'", ImageView.class);
    target.btnAlert = Utils.findRequiredViewAsType(source, R.id.btnAlert, "field 'btnAlert'", FrameLayout.class);
    target.btnOffer = Utils.findRequiredViewAsType(source, R.id.btnOffer, "field 'btnOffer'", FrameLayout.class);
    target.btnLetter = Utils.findRequiredViewAsType(source, R.id.btnLetter, "field 'btnLetter'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationActivity target = this.target;
    // A second unbind finds target null and throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.lblTitle = null;
    target.lblNotification = null;
    target.btnDone = null;
    target.lblAlert = null;
    target.lblLetter = null;
    target.lblOffer = null;
    target.imgAlert = null;
    target.imgLetter = null;
    target.imgOffer = null;
    target.btnAlert = null;
    target.btnOffer = null;
    target.btnLetter = null;
  }
}
