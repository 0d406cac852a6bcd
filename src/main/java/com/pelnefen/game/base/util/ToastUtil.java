/*
 * Shows messages through one shared static Toast. The first call creates it with that call's
 * duration, plus centre gravity when the call is showCentered. Later calls only replace the text
 * and show it again. showImageToast always builds a new centred toast with an image beside the
 * standard view, and that toast then becomes the shared one.
 */
package com.pelnefen.game.base.util;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

@Keep
public class ToastUtil {
    /**
     * Every method reads and writes this field, so whichever call creates the toast fixes the
     * settings the others reuse.
     */
    private static Toast toast;

    public static void showCentered(Context context, CharSequence s) {
        if (toast == null) {
            // The application context is passed in, so the cached toast does not hold on to the
            // caller's activity.
            toast = Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(s);
        }
        toast.show();
    }

    public static void showCentered(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    /**
     * Unlike showCentered(), this does not centre the toast. Once the toast exists, every call shows
     * it with the settings it was built with.
     */
    public static void showShort(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    public static void showLong(Context context, CharSequence s) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_LONG);
        } else {
            toast.setText(s);
        }
        toast.show();
    }

    public static void showLong(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    public static void show(Context context, CharSequence s, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), s, duration);
        } else {
            toast.setText(s);
        }
        toast.show();
    }

    public static void show(Context context, int resId, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, duration);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    /**
     * Cancels the shared toast but keeps the instance, so the next show call reuses it.
     */
    public static void hideToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static void showImageToast(Context context, int image, CharSequence s, int duration) {
        toast = Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View toastView = toast.getView();

        ImageView imagetoast = new ImageView(context.getApplicationContext());
        imagetoast.setImageResource(image);
        LinearLayout linearLayout = new LinearLayout(context.getApplicationContext());
        linearLayout.addView(imagetoast);
        // The standard toast view, with its text, is added after the image, so in the default
        // horizontal LinearLayout the image comes first.
        linearLayout.addView(toastView);
        toast.setView(linearLayout);
        toast.show();
    }
}
