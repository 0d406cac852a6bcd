package com.pelnefen.game.base.login.view;

import android.content.Context;
import android.view.View;

/**
 * Switches the login screen between its views: switchLoginView names the view to show next, and
 * showView puts it in the place of the view that is showing.
 */
public class LoginViewManager {
    private static LoginViewManager instance;
    private View nextView;

    /**
     * context is not used; one manager serves the whole process.
     */
    public static LoginViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginViewManager();
        }
        return instance;
    }

    public void switchLoginView(View view) {
        nextView = view;
    }

    public void showView(View current) {
        current.setVisibility(View.GONE);
        // switchLoginView must come first, and nextView is then cleared, so each switch shows only
        // once.
        nextView.setVisibility(View.VISIBLE);
        nextView = null;
    }
}
