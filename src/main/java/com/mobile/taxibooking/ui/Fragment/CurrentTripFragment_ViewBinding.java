/*
 * Connects seventeen views from CurrentTripFragment's layout to its fields when binding: layouts,
 * labels, images, the circular driver image and text views used as buttons. unbind sets every
 * field back to null and works only once per binding.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CurrentTripFragment_ViewBinding implements Unbinder {
  private CurrentTripFragment target;

  /**
   * Every lookup is required: a missing id or a view of another type throws during binding and
   * names the field in the message. As a result, no bound field is null after the constructor
   * returns.
   */
  @UiThread
  public CurrentTripFragment_ViewBinding(CurrentTripFragment target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RelativeLayout.class);
    target.btnMyLocation = Utils.findRequiredViewAsType(source, R.id.btnMyLocation, "field 'btnMyLocation'", ImageView.class);
    target.lblPickup = Utils.findRequiredViewAsType(source, R.id.lblPickup, "field 'lblPickup'", TextView.class);
    target.lblDestination = Utils.findRequiredViewAsType(source, R.id.lblDestination, "field 'lblDestination'", TextView.class);
    target.viewDriverTime = Utils.findRequiredViewAsType(source, R.id.viewDriverTime, "field 'viewDriverTime'", LinearLayout.class);
    target.lblState = Utils.findRequiredViewAsType(source, R.id.lblState, "field 'lblState'", TextView.class);
    target.lblSplit = Utils.findRequiredViewAsType(source, R.id.lblSplit, "field 'lblSplit'", TextView.class);
    target.lblTime = Utils.findRequiredViewAsType(source, R.id.lblTime, "field 'lblTime'", TextView.class);
    target.lblVehicleInfo = Utils.findRequiredViewAsType(source, R.id.lblVehicleInfo, "field 'lblVehicleInfo'", TextView.class);
    target.lblVehicleLicense = Utils.findRequiredViewAsType(source, R.id.lblVehicleLicense, "field 'lblVehicleLicense'", TextView.class);
    target.imgVehicle = Utils.findRequiredViewAsType(source, R.id.imgVehicle, "field 'imgVehicle'", ImageView.class);
    // The driver image must be a CircleImageView in the layout; a plain ImageView with this id
    // would fail the type check.
    target.imgDriver = Utils.findRequiredViewAsType(source, R.id.imgDriver, "field 'imgDriver'", CircleImageView.class);
    target.lblDriverName = Utils.findRequiredViewAsType(source, R.id.lblDriverName, "field 'lblDriverName'", TextView.class);
    // btnContact and btnCancel are bound as TextView, so the layout may use any TextView subclass
    // for them.
    target.btnContact = Utils.findRequiredViewAsType(source, R.id.btnContact, "field 'btnContact'", TextView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    target.addressBars = Utils.findRequiredViewAsType(source, R.id.addressBars, "field 'addressBars'", LinearLayout.class);
    target.addressBarTop = Utils.findRequiredViewAsType(source, R.id.addressBarTop, "field 'addressBarTop'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CurrentTripFragment target = this.target;
    // Clearing target first makes a second unbind call throw rather than touch the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the fragment keeps no references to these views, and any code that reads these
    // fields afterwards sees null.
    target.content = null;
    target.btnMyLocation = null;
    target.lblPickup = null;
    target.lblDestination = null;
    target.viewDriverTime = null;
    target.lblState = null;
    target.lblSplit = null;
    target.lblTime = null;
    target.lblVehicleInfo = null;
    target.lblVehicleLicense = null;
    target.imgVehicle = null;
    target.imgDriver = null;
    target.lblDriverName = null;
    target.btnContact = null;
    target.btnCancel = null;
    target.addressBars = null;
    target.addressBarTop = null;
  }
}
