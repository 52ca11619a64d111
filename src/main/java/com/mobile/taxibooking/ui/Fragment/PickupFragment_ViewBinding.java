/*
 * Binds the four views PickupFragment uses for the arrival time and the pickup label from its
 * inflated layout, and clears them on unbind.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class PickupFragment_ViewBinding implements Unbinder {
  private com.mobile.taxibooking.ui.Fragment.PickupFragment target;

  /**
   * Each lookup is required, so a layout that lacks one of these ids, or holds it with the wrong
   * view type, fails at bind time rather than later.
   */
  @UiThread
  public PickupFragment_ViewBinding(com.mobile.taxibooking.ui.Fragment.PickupFragment target, View source) {
    this.target = target;

    target.lblMin = Utils.findRequiredViewAsType(source, R.id.lblMin, "field 'lblMin'", TextView.class);
    target.lblTimeUnit = Utils.findRequiredViewAsType(source, R.id.lblTimeUnit, "field 'lblTimeUnit'", TextView.class);
    target.viewDriverTime = Utils.findRequiredViewAsType(source, R.id.viewDriverTime, "field 'viewDriverTime'", LinearLayout.class);
    target.lblPickup = Utils.findRequiredViewAsType(source, R.id.lblPickup, "field 'lblPickup'", TextView.class);
  }

  /**
   * A second unbind throws; after the first call the fragment's four view fields are null.
   */
  @Override
  @CallSuper
  public void unbind() {
    com.mobile.taxibooking.ui.Fragment.PickupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblMin = null;
    target.lblTimeUnit = null;
    target.viewDriverTime = null;
    target.lblPickup = null;
  }
}
