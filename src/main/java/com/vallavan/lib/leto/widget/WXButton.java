package com.vallavan.lib.leto.widget;

import android.content.Context;
import android.widget.Button;

/**
 * A button that a game puts over its screen (game club, settings, user info, feedback); the game
 * gives its text and place, and hears its taps.
 */
public class WXButton extends Button {

    /**
     * Adds no behaviour to Button; callers set its text, place and click listener.
     */
    public WXButton(Context context) {
        super(context);
    }
}
