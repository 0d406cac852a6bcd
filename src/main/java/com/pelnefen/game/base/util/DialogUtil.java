/*
 * Keeps the current loading dialog in a static field, so showDialog and dismissDialog act on the
 * same dialog for every caller.
 */
package com.pelnefen.game.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * One loading dialog at a time; it needs an Activity to show in.
 */
public class DialogUtil {
    private static Dialog dialog;

    public static Dialog showDialog(Context context, String msg) {
        // Closes the previous dialog first, so at most one is shown even when the new one cannot
        // be shown.
        dismissDialog();
        // A non-Activity context or a finishing Activity cannot host the window, so null is
        // returned and callers must check for it.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        // Starts out not cancelable; HttpCallbackDecode then applies its own cancel flag to the
        // returned dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
        dialog = progressDialog;
        return dialog;
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a dismissed dialog's
        // Activity is no longer held here.
        dialog = null;
    }

    /**
     * A loading icon's endless turn about its centre, once a second.
     */
    public static Animation rotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }
}
