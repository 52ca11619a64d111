/*
 * Binds MainActivity's seventeen @BindView fields for ButterKnife. The constructors look up each
 * view by id under a source view and assign it straight into the activity's non-private fields;
 * unbind sets them all back to null. The id and type of each lookup must agree with the field it
 * fills in MainActivity.
 */
package com.mobile.taxibooking.ui.Activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mobile.taxibooking.ui.R;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while the binding is live; unbind sets it to null, which marks the binding as
     * cleared.
     */
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // The decor view is the window's root, so every id in the layout set by setContentView can
        // be found; setContentView must therefore run before this constructor.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and its
        // message names the field given in the quoted description.
        target.drawer_layout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer_layout'", DrawerLayout.class);
        target.drawer_menu = Utils.findRequiredViewAsType(source, R.id.drawer_menu, "field 'drawer_menu'", LinearLayout.class);
        target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
        target.lblHome = Utils.findRequiredViewAsType(source, R.id.lblHome, "field 'lblHome'", TextView.class);
        target.lblCurrentTrip = Utils.findRequiredViewAsType(source, R.id.lblCurrentTrip, "field 'lblCurrentTrip'", TextView.class);
        target.lblTripHistory = Utils.findRequiredViewAsType(source, R.id.lblTripHistory, "field 'lblTripHistory'", TextView.class);
        target.lblPromo = Utils.findRequiredViewAsType(source, R.id.lblPromo, "field 'lblPromo'", TextView.class);
        target.lblPayment = Utils.findRequiredViewAsType(source, R.id.lblPayment, "field 'lblPayment'", TextView.class);
        target.lblCredit = Utils.findRequiredViewAsType(source, R.id.lblCredit, "field 'lblCredit'", TextView.class);
        target.lblAccount = Utils.findRequiredViewAsType(source, R.id.lblAccount, "field 'lblAccount'", TextView.class);
        target.lblHelp = Utils.findRequiredViewAsType(source, R.id.lblHelp, "field 'lblHelp'", TextView.class);
        target.imgLogo = Utils.findRequiredViewAsType(source, R.id.imgLogo, "field 'imgLogo'", ImageView.class);
        target.imgHeader = Utils.findRequiredViewAsType(source, R.id.imgHeader, "field 'imgHeader'", ImageView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", LinearLayout.class);
        target.viewToolbar = Utils.findRequiredViewAsType(source, R.id.viewToolbar, "field 'viewToolbar'", LinearLayout.class);
        target.secondaryContent = Utils.findRequiredViewAsType(source, R.id.secondaryContent, "field 'secondaryContent'", RelativeLayout.class);
        target.mainContent = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mainContent'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.drawer_layout = null;
        target.drawer_menu = null;
        target.lblTitle = null;
        target.lblHome = null;
        target.lblCurrentTrip = null;
        target.lblTripHistory = null;
        target.lblPromo = null;
        target.lblPayment = null;
        target.lblCredit = null;
        target.lblAccount = null;
        target.lblHelp = null;
        target.imgLogo = null;
        target.imgHeader = null;
        target.btnBack = null;
        target.viewToolbar = null;
        target.secondaryContent = null;
        target.mainContent = null;
    }
}
