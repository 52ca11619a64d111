/*
 * Connects HelpFragment's bound fields to views in its inflated layout and later clears them. The
 * constructor runs when HelpFragment calls ButterKnife.bind. It looks up each id in source and
 * assigns the view to the matching package-private field, failing if a view is absent or has
 * another type; the quoted field name goes into that failure message. unbind sets every field to
 * null, so the fragment no longer refers to the old view tree.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class HelpFragment_ViewBinding implements Unbinder {
  private HelpFragment target;

  @UiThread
  public HelpFragment_ViewBinding(HelpFragment target, View source) {
    this.target = target;

    // Each view's class in fragment_help must match the field type, for example btnViewReport must
    // be a FrameLayout there, or this lookup fails.
    target.viewReport = Utils.findRequiredViewAsType(source, R.id.viewReport, "field 'viewReport'", LinearLayout.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    target.imgPickup = Utils.findRequiredViewAsType(source, R.id.imgPickup, "field 'imgPickup'", ImageView.class);
    target.lblDate = Utils.findRequiredViewAsType(source, R.id.lblDate, "field 'lblDate'", TextView.class);
    target.lblAddress = Utils.findRequiredViewAsType(source, R.id.lblAddress, "field 'lblAddress'", TextView.class);
    target.lblPrice = Utils.findRequiredViewAsType(source, R.id.lblPrice, "field 'lblPrice'", TextView.class);
    target.lblReason = Utils.findRequiredViewAsType(source, R.id.lblReason, "field 'lblReason'", TextView.class);
    target.txtVersion = Utils.findRequiredViewAsType(source, R.id.txtVersion, "field 'txtVersion'", TextView.class);
    target.btnViewReport = Utils.findRequiredViewAsType(source, R.id.btnViewReport, "field 'btnViewReport'", FrameLayout.class);
    target.btnFaq = Utils.findRequiredViewAsType(source, R.id.btnFaq, "field 'btnFaq'", FrameLayout.class);
    target.btnTerms = Utils.findRequiredViewAsType(source, R.id.btnTerms, "field 'btnTerms'", FrameLayout.class);
    target.btnpolicy = Utils.findRequiredViewAsType(source, R.id.btnpolicy, "field 'btnpolicy'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewReport = null;
    target.imgUser = null;
    target.imgPickup = null;
    target.lblDate = null;
    target.lblAddress = null;
    target.lblPrice = null;
    target.lblReason = null;
    target.txtVersion = null;
    target.btnViewReport = null;
    target.btnFaq = null;
    target.btnTerms = null;
    target.btnpolicy = null;
  }
}
