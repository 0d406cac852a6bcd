package com.vallavan.lib.leto.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnefen.game.base.util.DensityUtil;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.widget.TopGame;
import com.vallavan.lib.leto.widget.WXButton;

import org.json.JSONObject;

/**
 * Views that float over the game screen, and the screen's figures they are placed by.
 */
public class FloatViewHelper {

    /**
     * The height the navigation bar takes from the bottom of the screen: 0 when there is none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // Example: a real height of 2340 and a usable height of 2210 give 130; a usable height at
        // or above the real one gives 0, never a negative.
        return Math.max(0, real.y - usable.y);
    }

    /**
     * Whether the host app is the SDK's own game box, whose package the SDK's R names.
     */
    public static boolean isInGameBox(Context context) {
        // Compares the host's package name with the package of the SDK's R class.
        return context.getPackageName().equals(com.vallavan.lib.leto.R.class.getPackage().getName());
    }

    /**
     * Puts a button with the options' text over the game screen (or into parent, when given).
     */
    public static WXButton attachWxButton(Activity activity, AppConfig appConfig, JSONObject options, ViewGroup parent) {
        WXButton button = new WXButton(activity);
        // A missing text gives "", as optString does.
        button.setText(options.optString("text"));
        attach(activity, button, options, parent);
        return button;
    }

    /**
     * Puts a top game view over the game screen (or into parent, when given), hidden until it has
     * loaded its game.
     */
    public static TopGame attachTopGame(Activity activity, AppConfig appConfig, JSONObject options, ViewGroup parent) {
        TopGame topGame = new TopGame(activity, appConfig);
        // INVISIBLE keeps the view's place in the layout while it is not seen.
        topGame.setVisibility(View.INVISIBLE);
        attach(activity, topGame, options, parent);
        return topGame;
    }

    /**
     * Places the view by the options' style: left, top, width and height in the page's pixels (dp).
     */
    private static void attach(Activity activity, View view, JSONObject options, ViewGroup parent) {
        // A missing or non-object style acts as an empty one: wrap-content size at the top left.
        JSONObject style = options.optJSONObject("style") != null ? options.optJSONObject("style") : new JSONObject();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size(activity, style, "width"), size(activity, style, "height"));
        // Both margins measure from the top left corner.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // Example: left 10 at a density of 2 gives a margin of about 20 pixels.
        lp.leftMargin = DensityUtil.dip2px(activity, (float) style.optDouble("left", 0));
        lp.topMargin = DensityUtil.dip2px(activity, (float) style.optDouble("top", 0));
        (parent != null ? parent : (ViewGroup) activity.getWindow().getDecorView()).addView(view, lp);
    }

    private static int size(Activity activity, JSONObject style, String name) {
        // Only a missing key gives WRAP_CONTENT; a present value is converted from dp.
        return style.has(name) ? DensityUtil.dip2px(activity, (float) style.optDouble(name)) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
