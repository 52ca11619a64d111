/*
 * Connects the BookingTripFragment's twenty views to its fields by id. This covers the time and
 * address labels, action buttons, payment card display, view flipper and address bars. The
 * constructor assigns every field from the inflated root in one pass. unbind later nulls each one
 * and forgets the fragment. The fragment's fields are therefore valid only between construction
 * and unbind.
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
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class BookingTripFragment_ViewBinding implements Unbinder {
  private BookingTripFragment target;

  @UiThread
  public BookingTripFragment_ViewBinding(BookingTripFragment target, View source) {
    // The target is kept so unbind can later clear the same fragment's fields.
    this.target = target;

    // Each lookup throws, with the quoted field name in its message, when the id is missing from
    // source or the view is of another class. The layout therefore must contain all twenty ids
    // with matching types.
    target.lblMin = Utils.findRequiredViewAsType(source, R.id.lblMin, "field 'lblMin'", TextView.class);
    target.lblTimeUnit = Utils.findRequiredViewAsType(source, R.id.lblTimeUnit, "field 'lblTimeUnit'", TextView.class);
    target.viewDriverTime = Utils.findRequiredViewAsType(source, R.id.viewDriverTime, "field 'viewDriverTime'", LinearLayout.class);
    target.lblPickup = Utils.findRequiredViewAsType(source, R.id.lblPickup, "field 'lblPickup'", TextView.class);
    target.lblDestination = Utils.findRequiredViewAsType(source, R.id.lblDestination, "field 'lblDestination'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RelativeLayout.class);
    target.btnMyLocation = Utils.findRequiredViewAsType(source, R.id.btnMyLocation, "field 'btnMyLocation'", ImageView.class);
    target.btnCalendar = Utils.findRequiredViewAsType(source, R.id.btnCalendar, "field 'btnCalendar'", ImageView.class);
    target.btnLast = Utils.findRequiredViewAsType(source, R.id.btnLast, "field 'btnLast'", FrameLayout.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", FrameLayout.class);
    target.btnCard = Utils.findRequiredViewAsType(source, R.id.btnCard, "field 'btnCard'", LinearLayout.class);
    target.imgCard = Utils.findRequiredViewAsType(source, R.id.imgCard, "field 'imgCard'", ImageView.class);
    target.lblCard = Utils.findRequiredViewAsType(source, R.id.lblCard, "field 'lblCard'", TextView.class);
    target.btnFlight = Utils.findRequiredViewAsType(source, R.id.btnFlight, "field 'btnFlight'", LinearLayout.class);
    target.btnCredit = Utils.findRequiredViewAsType(source, R.id.btnCredit, "field 'btnCredit'", LinearLayout.class);
    target.btnPromo = Utils.findRequiredViewAsType(source, R.id.btnPromo, "field 'btnPromo'", LinearLayout.class);
    target.btnBooking = Utils.findRequiredViewAsType(source, R.id.btnBooking, "field 'btnBooking'", TextView.class);
    target.vFliper = Utils.findRequiredViewAsType(source, R.id.vFliper, "field 'vFliper'", ViewFlipper.class);
    target.addressBars = Utils.findRequiredViewAsType(source, R.id.addressBars, "field 'addressBars'", LinearLayout.class);
    target.addressBarTop = Utils.findRequiredViewAsType(source, R.id.addressBarTop, "field 'addressBarTop'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookingTripFragment target = this.target;
    // A null target marks bindings as already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to the old view tree, so those views are
    // not held after the fragment's view is destroyed.
    target.lblMin = null;
    target.lblTimeUnit = null;
    target.viewDriverTime = null;
    target.lblPickup = null;
    target.lblDestination = null;
    target.content = null;
    target.btnMyLocation = null;
    target.btnCalendar = null;
    target.btnLast = null;
    target.btnNext = null;
    target.btnCard = null;
    target.imgCard = null;
    target.lblCard = null;
    target.btnFlight = null;
    target.btnCredit = null;
    target.btnPromo = null;
    target.btnBooking = null;
    target.vFliper = null;
    target.addressBars = null;
    target.addressBarTop = null;
  }
}
