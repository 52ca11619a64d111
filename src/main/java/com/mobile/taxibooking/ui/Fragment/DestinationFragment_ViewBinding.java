/*
 * Binds fourteen views from DestinationFragment's layout to its fields and clears them on unbind.
 * The views include time labels, pickup and destination labels, Now and Later buttons, date and
 * time pickers, and the location button.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class DestinationFragment_ViewBinding implements Unbinder {
  private DestinationFragment target;

  /**
   * Each view is required and must match the stated type, otherwise binding throws with the field
   * name. This includes viewDate, which must be a FrameLayout, and content, which must be a
   * RelativeLayout.
   */
  @UiThread
  public DestinationFragment_ViewBinding(DestinationFragment target, View source) {
    this.target = target;

    target.lblMin = Utils.findRequiredViewAsType(source, R.id.lblMin, "field 'lblMin'", TextView.class);
    target.lblTimeUnit = Utils.findRequiredViewAsType(source, R.id.lblTimeUnit, "field 'lblTimeUnit'", TextView.class);
    target.viewDriverTime = Utils.findRequiredViewAsType(source, R.id.viewDriverTime, "field 'viewDriverTime'", LinearLayout.class);
    target.lblPickup = Utils.findRequiredViewAsType(source, R.id.lblPickup, "field 'lblPickup'", TextView.class);
    target.lblDestination = Utils.findRequiredViewAsType(source, R.id.lblDestination, "field 'lblDestination'", TextView.class);
    target.viewButton = Utils.findRequiredViewAsType(source, R.id.viewButton, "field 'viewButton'", LinearLayout.class);
    target.btnNow = Utils.findRequiredViewAsType(source, R.id.btnNow, "field 'btnNow'", TextView.class);
    target.btnLater = Utils.findRequiredViewAsType(source, R.id.btnLater, "field 'btnLater'", TextView.class);
    target.viewDate = Utils.findRequiredViewAsType(source, R.id.viewDate, "field 'viewDate'", FrameLayout.class);
    target.btnDate = Utils.findRequiredViewAsType(source, R.id.btnDate, "field 'btnDate'", TextView.class);
    target.btnTime = Utils.findRequiredViewAsType(source, R.id.btnTime, "field 'btnTime'", TextView.class);
    // The content field holds the RelativeLayout root whose id CreditsFragment also looks up in
    // its own layout; each fragment resolves it in its own view tree.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RelativeLayout.class);
    target.btnMyLocation = Utils.findRequiredViewAsType(source, R.id.btnMyLocation, "field 'btnMyLocation'", ImageView.class);
    target.addressBars = Utils.findRequiredViewAsType(source, R.id.addressBars, "field 'addressBars'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DestinationFragment target = this.target;
    // unbind may succeed only once; target is nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset here, so binding and unbinding cover the same
    // fourteen views.
    target.lblMin = null;
    target.lblTimeUnit = null;
    target.viewDriverTime = null;
    target.lblPickup = null;
    target.lblDestination = null;
    target.viewButton = null;
    target.btnNow = null;
    target.btnLater = null;
    target.viewDate = null;
    target.btnDate = null;
    target.btnTime = null;
    target.content = null;
    target.btnMyLocation = null;
    target.addressBars = null;
  }
}
