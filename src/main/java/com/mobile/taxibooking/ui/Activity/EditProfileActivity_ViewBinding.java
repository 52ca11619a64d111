/*
 * Looks up every view the activity declares with @BindView under a given root and assigns it to
 * the matching field, then sets them all back to null on unbind. The one-argument constructor uses
 * the activity window's decor view as the root, and ButterKnife.bind(this) in onCreate reaches
 * this code after setContentView. findRequiredViewAsType throws when an id is missing or the view
 * has another class, and its message names the field.
 */
package com.mobile.taxibooking.ui.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class EditProfileActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks these bindings as already cleared.
   */
  private EditProfileActivity target;

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    // The decor view holds the whole window content, so every id in activity_edit_profile can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
    this.target = target;

    // Each lookup uses the same id as the field's @BindView; a wrong id or class fails at bind
    // time, not at the field's first use.
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btnDone, "field 'btnDone'", TextView.class);
    target.btnEditImage = Utils.findRequiredViewAsType(source, R.id.btnEditImage, "field 'btnEditImage'", FrameLayout.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtPassword, "field 'txtPassword'", EditText.class);
    target.lblChangePassword = Utils.findRequiredViewAsType(source, R.id.lblChangePassword, "field 'lblChangePassword'", TextView.class);
    target.lblCountryName = Utils.findRequiredViewAsType(source, R.id.lblCountryName, "field 'lblCountryName'", TextView.class);
    target.lblCountryCode = Utils.findRequiredViewAsType(source, R.id.lblCountryCode, "field 'lblCountryCode'", TextView.class);
    target.txtPhonenumber = Utils.findRequiredViewAsType(source, R.id.txtPhonenumber, "field 'txtPhonenumber'", EditText.class);
    target.viewPhotoDlg = Utils.findRequiredViewAsType(source, R.id.viewPhotoDlg, "field 'viewPhotoDlg'", LinearLayout.class);
    target.viewPhotoDlgBlank = Utils.findRequiredViewAsType(source, R.id.viewPhotoDlgBlank, "field 'viewPhotoDlgBlank'", LinearLayout.class);
    target.btnRemovePhoto = Utils.findRequiredViewAsType(source, R.id.btnRemovePhoto, "field 'btnRemovePhoto'", FrameLayout.class);
    target.btnLibrary = Utils.findRequiredViewAsType(source, R.id.btnLibrary, "field 'btnLibrary'", FrameLayout.class);
    target.btnTakePhoto = Utils.findRequiredViewAsType(source, R.id.btnTakePhoto, "field 'btnTakePhoto'", FrameLayout.class);
    target.myScrollView = Utils.findRequiredViewAsType(source, R.id.myScrollView, "field 'myScrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileActivity target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any use of these fields in the activity throws NullPointerException.
    target.btnDone = null;
    target.btnEditImage = null;
    target.imgUser = null;
    target.txtName = null;
    target.txtEmail = null;
    target.txtPassword = null;
    target.lblChangePassword = null;
    target.lblCountryName = null;
    target.lblCountryCode = null;
    target.txtPhonenumber = null;
    target.viewPhotoDlg = null;
    target.viewPhotoDlgBlank = null;
    target.btnRemovePhoto = null;
    target.btnLibrary = null;
    target.btnTakePhoto = null;
    target.myScrollView = null;
  }
}
