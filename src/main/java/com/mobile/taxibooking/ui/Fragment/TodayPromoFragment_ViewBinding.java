/*
 * Looks up eight views of a TodayPromoFragment inside an inflated view, four TextViews and four
 * ImageViews, and stores them in the fragment's fields. unbind later sets those fields back to
 * null. The constructor runs on the UI thread once the layout exists. A binding can be cleared
 * only once, because a null target is the sign that its views were already released.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class TodayPromoFragment_ViewBinding implements Unbinder {
  private TodayPromoFragment target;

  @UiThread
  public TodayPromoFragment_ViewBinding(TodayPromoFragment target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with that id or the view has another type. The
    // quoted text names the field in that error message.
    target.lblPromo = Utils.findRequiredViewAsType(source, R.id.lblPromo, "field 'lblPromo'", TextView.class);
    target.lblBalance = Utils.findRequiredViewAsType(source, R.id.lblBalance, "field 'lblBalance'", TextView.class);
    target.lblToday = Utils.findRequiredViewAsType(source, R.id.lblToday, "field 'lblToday'", TextView.class);
    target.lblExpires = Utils.findRequiredViewAsType(source, R.id.lblExpires, "field 'lblExpires'", TextView.class);
    target.imgFacebook = Utils.findRequiredViewAsType(source, R.id.imgFacebook, "field 'imgFacebook'", ImageView.class);
    target.imgTwitter = Utils.findRequiredViewAsType(source, R.id.imgTwitter, "field 'imgTwitter'", ImageView.class);
    target.imgSms = Utils.findRequiredViewAsType(source, R.id.imgSms, "field 'imgSms'", ImageView.class);
    target.imgEmail = Utils.findRequiredViewAsType(source, R.id.imgEmail, "field 'imgEmail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TodayPromoFragment target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblPromo = null;
    target.lblBalance = null;
    target.lblToday = null;
    target.lblExpires = null;
    target.imgFacebook = null;
    target.imgTwitter = null;
    target.imgSms = null;
    target.imgEmail = null;
  }
}
