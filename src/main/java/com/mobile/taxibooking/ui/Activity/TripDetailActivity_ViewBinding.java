/*
 * Connects TripDetailActivity's view fields to the views in its layout and clears them again. The
 * one-argument constructor searches the window's decor view. Each lookup finds a view by id and
 * casts it to the field's type, and it fails with an error naming the field if the view is absent.
 * unbind nulls every field and may be called only once.
 */
package com.mobile.taxibooking.ui.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class TripDetailActivity_ViewBinding implements Unbinder {
  private TripDetailActivity target;

  @UiThread
  public TripDetailActivity_ViewBinding(TripDetailActivity target) {
    // Uses the whole window's decor view as the search root, so the layout must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TripDetailActivity_ViewBinding(TripDetailActivity target, View source) {
    this.target = target;

    target.lblPickup = Utils.findRequiredViewAsType(source, R.id.lblPickup, "field 'lblPickup'", TextView.class);
    target.lblDestination = Utils.findRequiredViewAsType(source, R.id.lblDestination, "field 'lblDestination'", TextView.class);
    target.imgCar = Utils.findRequiredViewAsType(source, R.id.imgCar, "field 'imgCar'", ImageView.class);
    target.lblCarname = Utils.findRequiredViewAsType(source, R.id.lblCarname, "field 'lblCarname'", TextView.class);
    target.lblPayment = Utils.findRequiredViewAsType(source, R.id.lblPayment, "field 'lblPayment'", TextView.class);
    target.lblPrice = Utils.findRequiredViewAsType(source, R.id.lblPrice, "field 'lblPrice'", TextView.class);
    target.lblDate = Utils.findRequiredViewAsType(source, R.id.lblDate, "field 'lblDate'", TextView.class);
    target.btnGetHelp = Utils.findRequiredViewAsType(source, R.id.btnGetHelp, "field 'btnGetHelp'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TripDetailActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblPickup = null;
    target.lblDestination = null;
    target.imgCar = null;
    target.lblCarname = null;
    target.lblPayment = null;
    target.lblPrice = null;
    target.lblDate = null;
    target.btnGetHelp = null;
  }
}
