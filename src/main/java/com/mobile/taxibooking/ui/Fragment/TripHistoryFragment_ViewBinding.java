/*
 * Fills the eight @BindView fields of a TripHistoryFragment from its inflated view and clears them
 * again on unbind. Four fields are FrameLayouts (the two tab buttons and their underline views),
 * two are TextView labels and two are RelativeLayout content panes. ButterKnife.bind in the
 * fragment's onCreateView creates this object, so the fields are set before the listeners there
 * are attached.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class TripHistoryFragment_ViewBinding implements Unbinder {
  private TripHistoryFragment target;

  @UiThread
  public TripHistoryFragment_ViewBinding(TripHistoryFragment target, View source) {
    this.target = target;

    // Throws if the id is missing from source or the view is not the requested class. The quoted
    // field name appears in that message.
    target.btnScheduled = Utils.findRequiredViewAsType(source, R.id.btnScheduled, "field 'btnScheduled'", FrameLayout.class);
    target.lblScheduled = Utils.findRequiredViewAsType(source, R.id.lblScheduled, "field 'lblScheduled'", TextView.class);
    target.viewScheduled = Utils.findRequiredViewAsType(source, R.id.viewScheduled, "field 'viewScheduled'", FrameLayout.class);
    target.btnHistory = Utils.findRequiredViewAsType(source, R.id.btnHistory, "field 'btnHistory'", FrameLayout.class);
    target.lblHistory = Utils.findRequiredViewAsType(source, R.id.lblHistory, "field 'lblHistory'", TextView.class);
    target.viewHistory = Utils.findRequiredViewAsType(source, R.id.viewHistory, "field 'viewHistory'", FrameLayout.class);
    target.scheduledContent = Utils.findRequiredViewAsType(source, R.id.scheduledContent, "field 'scheduledContent'", RelativeLayout.class);
    target.historyContent = Utils.findRequiredViewAsType(source, R.id.historyContent, "field 'historyContent'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TripHistoryFragment target = this.target;
    // Only the first unbind succeeds; later calls throw because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnScheduled = null;
    target.lblScheduled = null;
    target.viewScheduled = null;
    target.btnHistory = null;
    target.lblHistory = null;
    target.viewHistory = null;
    target.scheduledContent = null;
    target.historyContent = null;
  }
}
