/*
 * Shows a quick-login screen that logs in automatically with the account stored on the device.
 * Making the view visible reads the saved username and password. If either is missing, the user
 * taps change-account, or the request fails, control passes to the manual login view through
 * LoginViewManager. Otherwise the name is displayed and a quick-login request is posted with
 * RxVolley. On success it waits three seconds on the shared handler, and only if the view is still
 * visible does it store the token and user id and call finishLogin; detaching from the window
 * clears that pending step.
 */
package com.pelnefen.game.base.login.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginRequestBean;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.UserInfo;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.db.login.UserLoginStore;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.MgcLoginActivity;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;

public class MgcFastLoginView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "MgcFastLoginView";

    ImageView loadingIcon;


    TextView userNameView;

    TextView changeAccountView;

    LinearLayout fastLoginLayout;

    private MgcLoginActivity loginActivity;
    private LoginViewManager viewManager;

    Handler handler = new Handler();

    public MgcFastLoginView(Context context) {
        super(context);

        this.initViews();
    }

    public MgcFastLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initViews();
    }

    public MgcFastLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.initViews();
    }

    private void initViews() {
        // The host context must be a MgcLoginActivity, or the cast throws; the view relies on it
        // to switch views and finish login.
        this.loginActivity = (MgcLoginActivity) getContext();
        this.viewManager = LoginViewManager.getInstance(this.loginActivity);

        LayoutInflater.from(getContext()).inflate(MResource.getIdByName(getContext(),"layout","mgc_sdk_include_fast_login"), this);

        this.loadingIcon = findViewById(MResource.getIdByName(getContext(),"id","mgc_sdk_iv_fastLoading"));
        this.userNameView = findViewById(MResource.getIdByName(getContext(),"id","mgc_sdk_tv_fastUserName"));
        this.changeAccountView = findViewById(MResource.getIdByName(getContext(),"id","mgc_sdk_tv_fastChangeCount"));
        this.fastLoginLayout = findViewById(MResource.getIdByName(getContext(),"id","mgc_sdk_ll_fast_login"));

        this.changeAccountView.setOnClickListener(this);

        // The spinning icon is the visible sign of progress, since quickLogin turns the callback's
        // own loading display off.
        this.loadingIcon.setAnimation(DialogUtil.rotateAnimation());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change such as rotation, the first child's left and right margins
        // are both reset from the same dimension resource.
        if(getChildCount() > 0) {
            LayoutParams layoutParams = (LayoutParams) getChildAt(0).getLayoutParams();

            layoutParams.leftMargin = (int)getResources().getDimension(MResource.getIdByName(loginActivity,"R.dimen.mgc_sdk_activity_horizontal_margin"));
            layoutParams.rightMargin = layoutParams.leftMargin;
        }


    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Each call with VISIBLE starts a new attempt, so showing the view twice sends two
        // requests.
        if (visibility == VISIBLE) {
            UserInfo info = UserLoginStore.getInstance(this.loginActivity).getLoginInfo();

            // Both fields are required: a saved name with an empty password still falls back to
            // the manual login view.
            if (info == null || TextUtils.isEmpty(info.username) || TextUtils.isEmpty(info.password)) {
                this.viewManager.switchLoginView(this.loginActivity.getLoginView());
                this.viewManager.showView(this);

                return;
            }


            this.userNameView.setText(info.username);

            this.quickLogin(info.username, info.password);
        }
    }

    @Override
    public void onClick(View v) {

        // Change-account hands over to the manual login view; if that leaves this view hidden, a
        // pending success step is dropped by its visibility check.
        if (v.getId() == this.changeAccountView.getId()) {
            this.viewManager.switchLoginView(this.loginActivity.getLoginView());
            this.viewManager.showView(this);
        }

    }

    private void quickLogin(String username, String password) {
        LoginRequestBean bean = new LoginRequestBean();

        bean.setUsername(username);
        bean.setPassword(password);

        // The request bean travels as JSON, and the builder's auth key is passed to the callback
        // constructor.
        HttpParamsBuild builder = new HttpParamsBuild(new Gson().toJson(bean));
        HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode<LoginResultBean>(loginActivity, builder.getAuthkey()) {

            @Override
            public void onDataSuccess(LoginResultBean t) {
                onLoginResult(t);
            }



            public void onLoginResult(final LoginResultBean loginResult) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The three-second delay keeps the fast-login screen on show; afterwards a
                        // null result, or a view the user has left, means nothing is saved and
                        // login does not finish.
                        if (loginResult != null && MgcFastLoginView.this.getVisibility() == VISIBLE) {

                            // The token and user id (the mobile, as saveLoginInfo keeps it) are
                            // saved before finishLogin, so anything finishLogin does can read them.
                            LoginControl.saveUserToken(loginResult.getUser_token());
                            LoginControl.setUserId(loginResult.getMobile());

                            MgcFastLoginView.this.loginActivity.finishLogin();
                        }
                    }
                }, 3000L);
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                // After the base failure handling the user is sent to the manual login view.
                super.onFailure(errorNo, strMsg);

                viewManager.switchLoginView(loginActivity.getLoginView());
                viewManager.showView(MgcFastLoginView.this);
            }
        };

        callback.setShowToast(true);
        callback.setLoadingCancel(false);
        callback.setShowLoading(false);
        callback.setLoadMsg("正在登录...");

        RxVolley.post(SdkApi.getQuickLogin(), builder.getHttpParams(), callback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(handler != null){
            // Clearing every callback drops a pending success step, so finishLogin cannot run
            // after the view leaves the window.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
