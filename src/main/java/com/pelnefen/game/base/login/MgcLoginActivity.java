package com.pelnefen.game.base.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.login.view.MgcFastLoginView;
import com.pelnefen.game.base.login.view.MgcLoginView;
import com.pelnefen.game.base.util.IntentConstant;

/**
 * The login screen. It holds the phone and SMS-code form and the fast-login view; the fast-login
 * view shows when an account was saved by an earlier login, else it hands over to the form.
 * start takes the screen orientation (an ActivityInfo.SCREEN_ORIENTATION_ value, e.g. 1 for
 * portrait) and the message that the form shows once its login succeeds.
 */
public class MgcLoginActivity extends Activity {

    private static final String LOGIN_MESSAGE = "login_message";

    private MgcLoginView loginView;

    public static void start(Context context, int orientation) {
        start(context, orientation, null);
    }

    public static void start(Context context, int orientation, String message) {
        Intent intent = new Intent(context, MgcLoginActivity.class);
        intent.putExtra(IntentConstant.ACTION_APP_ORIENTATION, orientation);
        // A null message is stored and read back as null, and the form then shows none.
        intent.putExtra(LOGIN_MESSAGE, message);
        // The caller may be a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to portrait when the intent carries no orientation, e.g. when launched without
        // start.
        setRequestedOrientation(getIntent().getIntExtra(IntentConstant.ACTION_APP_ORIENTATION,
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        LoginControl.init(this);

        FrameLayout root = new FrameLayout(this);
        loginView = new MgcLoginView(this);
        loginView.setLoginMessage(getIntent().getStringExtra(LOGIN_MESSAGE));
        // The form starts hidden; the fast-login view hands over to it when no account is saved.
        loginView.setVisibility(View.GONE);
        MgcFastLoginView fastLoginView = new MgcFastLoginView(this);
        root.addView(loginView);
        // Added last, the fast-login view is drawn above the form in the FrameLayout.
        root.addView(fastLoginView);
        setContentView(root);

        fastLoginView.setVisibility(View.VISIBLE);
    }

    /**
     * The form, for the fast-login view to switch to; typed as View, so callers needing
     * MgcLoginView must cast.
     */
    public View getLoginView() {
        return loginView;
    }

    /**
     * Called by the fast-login view once the saved account is logged in.
     */
    public void finishLogin() {
        finish();
    }
}
