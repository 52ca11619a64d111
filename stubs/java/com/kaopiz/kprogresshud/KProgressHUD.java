package com.kaopiz.kprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in for the KProgressHUD library (not served): a plain Android progress dialog that
 * spins and shows its label, with only the calls the app makes.
 */
public class KProgressHUD {

    public enum Style { SPIN_INDETERMINATE }

    private final ProgressDialog dialog;

    private KProgressHUD(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        // The only style used is the indeterminate spinner, which the dialog already is.
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD setAnimationSpeed(int scale) {
        // The platform spinner runs at its own speed.
        return this;
    }

    public KProgressHUD setLabel(String label) {
        dialog.setMessage(label);
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
