/*
 * Looks up each view field of FavoriteFragment by its id in the given root view and assigns it,
 * failing if a view is missing or has the wrong type. unbind sets those fields back to null.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class FavoriteFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null while the views are bound, and unbind sets it to null to mark the bindings as
   * cleared.
   */
  private FavoriteFragment target;

  @UiThread
  public FavoriteFragment_ViewBinding(FavoriteFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different class, and it
    // names the field in the message.
    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.txtAddress, "field 'txtAddress'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.myRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.tmpFrame = Utils.findRequiredViewAsType(source, R.id.tmpFrame, "field 'tmpFrame'", LinearLayout.class);
    target.realFrame = Utils.findRequiredViewAsType(source, R.id.realFrame, "field 'realFrame'", LinearLayout.class);
    target.lblPageTitle = Utils.findRequiredViewAsType(source, R.id.lblPageTitle, "field 'lblPageTitle'", TextView.class);
    target.myScrollView = Utils.findRequiredViewAsType(source, R.id.myScrollView, "field 'myScrollView'", ScrollView.class);
    // dectectView is bound as a plain View, so no type check applies.
    target.dectectView = Utils.findRequiredView(source, R.id.dectectView, "field 'dectectView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoriteFragment target = this.target;
    // A second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtAddress = null;
    target.mRecyclerView = null;
    target.tmpFrame = null;
    target.realFrame = null;
    target.lblPageTitle = null;
    target.myScrollView = null;
    target.dectectView = null;
  }
}
