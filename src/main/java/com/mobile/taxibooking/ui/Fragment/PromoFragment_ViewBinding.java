/*
 * Binds the promo field, clear button and next button of PromoFragment from its inflated layout,
 * and clears them on unbind.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class PromoFragment_ViewBinding implements Unbinder {
  private PromoFragment target;

  /**
   * A missing id or a wrong view type fails here, when the fragment binds.
   */
  @UiThread
  public PromoFragment_ViewBinding(PromoFragment target, View source) {
    this.target = target;

    target.txtPromo = Utils.findRequiredViewAsType(source, R.id.txtPromo, "field 'txtPromo'", EditText.class);
    target.imgClearPromo = Utils.findRequiredViewAsType(source, R.id.imgClearPromo, "field 'imgClearPromo'", ImageView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", ImageView.class);
  }

  /**
   * A second unbind throws; the first leaves the three view fields null.
   */
  @Override
  @CallSuper
  public void unbind() {
    PromoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtPromo = null;
    target.imgClearPromo = null;
    target.btnNext = null;
  }
}
