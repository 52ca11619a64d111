/*
 * Connects each @BindView field of FlightDetailFragment to its view in the inflated layout when
 * ButterKnife.bind runs in onCreateView, and unbind sets them all back to null. The constructor
 * looks up every id in the source view and casts it to the field's declared type.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class FlightDetailFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared.
   */
  private FlightDetailFragment target;

  @UiThread
  public FlightDetailFragment_ViewBinding(FlightDetailFragment target, View source) {
    this.target = target;

    // Each id must exist in the source view with the declared type, or binding fails with an error
    // that names the quoted field.
    target.btnFlightName = Utils.findRequiredViewAsType(source, R.id.btnFlightName, "field 'btnFlightName'", FrameLayout.class);
    target.txtFlightName = Utils.findRequiredViewAsType(source, R.id.txtFlightName, "field 'txtFlightName'", EditText.class);
    target.imgClearName = Utils.findRequiredViewAsType(source, R.id.imgClearName, "field 'imgClearName'", ImageView.class);
    target.txtFlightNumber = Utils.findRequiredViewAsType(source, R.id.txtFlightNumber, "field 'txtFlightNumber'", EditText.class);
    target.imgClearNumber = Utils.findRequiredViewAsType(source, R.id.imgClearNumber, "field 'imgClearNumber'", ImageView.class);
    target.btnAgree = Utils.findRequiredViewAsType(source, R.id.btnAgree, "field 'btnAgree'", LinearLayout.class);
    target.imgAgree = Utils.findRequiredViewAsType(source, R.id.imgAgree, "field 'imgAgree'", ImageView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", ImageView.class);
    target.viewFlightList = Utils.findRequiredViewAsType(source, R.id.viewFlightList, "field 'viewFlightList'", LinearLayout.class);
    target.viewDark = Utils.findRequiredViewAsType(source, R.id.viewDark, "field 'viewDark'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlightDetailFragment target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnFlightName = null;
    target.txtFlightName = null;
    target.imgClearName = null;
    target.txtFlightNumber = null;
    target.imgClearNumber = null;
    target.btnAgree = null;
    target.imgAgree = null;
    target.btnNext = null;
    target.viewFlightList = null;
    target.viewDark = null;
    target.recyclerView = null;
  }
}
