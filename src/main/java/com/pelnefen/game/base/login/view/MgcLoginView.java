/*
 * Provides a manual sign-in form where the user enters a phone number and an SMS code. The
 * send-code button validates the number and ignores repeat taps while a send is pending. Once
 * SmsCodeHelper reports success, it runs a 120-second countdown on the shared handler, during
 * which the button cannot be clicked. The submit button validates both fields and passes them,
 * with a callback prepared in initViews, to MobileLoginHelper; on success that callback shows a
 * toast, stops the countdown and finishes the activity. setLoginMessage can replace the default
 * success text.
 */
package com.pelnefen.game.base.login.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.UserInfo;
import com.pelnefen.game.base.db.login.UserLoginStore;
import com.pelnefen.game.base.login.MgcLoginActivity;
import com.pelnefen.game.base.login.MobileLoginHelper;
import com.pelnefen.game.base.login.SmsCodeHelper;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.PhoneValidator;
import com.pelnefen.game.base.util.ToastUtil;

public class MgcLoginView extends FrameLayout implements View.OnClickListener
{

    private static final String TAG = "MgcLoginView";

    RelativeLayout loginLayout;

    private MgcLoginActivity loginActivity;
    private LoginViewManager viewManager;

    private EditText accountInput;
    private EditText smsCodeInput;
    private Button submitButton;
    private Button sendCodeButton;

    private MobileLoginHelper.MobileLoginCallback loginCallback;
    private String loginMessage;

    private boolean codeSending = false;

    Handler handler = new Handler();

    /**
     * Counts down in whole seconds, using the button's tag as the remaining time: each call stores
     * time, and at zero or below restores the label and re-enables clicks. Otherwise it shows, for
     * example, 120秒 and posts a tick that reads the tag back and calls itself with one less, so
     * 120 reaches 0 after 120 ticks, about two minutes.
     */
    private void startCountdown(int time) {
        sendCodeButton.setTag(time);
        if (time <= 0) {
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setClickable(true); // 允许点击按钮
            return;
        }

        // The button is unclickable during the countdown, so no new code can be requested until it
        // ends.
        sendCodeButton.setClickable(false); // 禁止点击按钮
        sendCodeButton.setText(time + "秒");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The tag was set to an Integer by the call that posted this tick, so the cast
                // cannot meet null.
                int currentTime = (int) sendCodeButton.getTag();
                startCountdown(currentTime - 1);
            }
        }, 1000);
    }

    public MgcLoginView(Context context) {
        super(context);

        this.initViews();
    }

    public MgcLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initViews();
    }

    public MgcLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.initViews();
    }

    private void initViews() {
        // Requires the host context to be MgcLoginActivity; the cast throws otherwise.
        this.loginActivity = (MgcLoginActivity) getContext();
        this.viewManager = LoginViewManager.getInstance(this.loginActivity);

        LayoutInflater.from(getContext()).inflate(MResource.getIdByName(getContext(),"layout","mgc_sdk_include_login_merge"), this);

        loginLayout = findViewById(MResource.getIdByName(getContext(),"R.id.mgc_sdk_rl_login"));

        accountInput = findViewById(MResource.getIdByName(getContext(),"R.id.mgc_sdk_et_loginAccount"));
        smsCodeInput = findViewById(MResource.getIdByName(getContext(),"R.id.mgc_sdk_et_sms_code"));
        submitButton = findViewById(MResource.getIdByName(getContext(),"R.id.mgc_sdk_btn_loginSubmit"));
        sendCodeButton = findViewById(MResource.getIdByName(getContext(), "R.id.mgc_sdk_btn_send_sms_code"));

        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // Prefills the phone field with the stored username, when one exists.
        UserInfo info = UserLoginStore.getInstance(this.loginActivity).getLoginInfo();
        if(info != null) {
            this.accountInput.setText(info.username);
        }

        // Built once here and reused for every submit.
        loginCallback = new MobileLoginHelper.MobileLoginCallback() {
            @Override
            public void onLoginSuccess(LoginResultBean result) {
                //登录成功
                if (TextUtils.isEmpty(loginMessage)) {
                    ToastUtil.showCentered(MgcLoginView.this.loginActivity.getApplicationContext(), "登录成功");
                }else{
                    ToastUtil.showCentered(MgcLoginView.this.loginActivity.getApplicationContext(), loginMessage);
                }

                // Drops any pending countdown tick before the activity finishes.
                handler.removeCallbacksAndMessages(null);
                MgcLoginView.this.loginActivity.finish();

            }

            // Login errors cause no action in this view.
            @Override
            public void onLoginError(String errNo, String msg) {
            }
        };

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change, both horizontal margins of the first child are reset from
        // the same dimension.
        if(getChildCount() > 0) {
            LayoutParams layoutParams = (LayoutParams) getChildAt(0).getLayoutParams();

            layoutParams.leftMargin = (int)getResources().getDimension(MResource.getIdByName(loginActivity,"R.dimen.mgc_sdk_activity_horizontal_margin"));
            layoutParams.rightMargin = layoutParams.leftMargin;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.submitButton.getId()) {
            // Input is trimmed, so surrounding spaces neither fail validation nor reach the
            // request.
            String phone = accountInput.getText().toString().trim();
            String code = smsCodeInput.getText().toString().trim();
            // The phone is checked before the code, so with both fields wrong only the phone
            // message appears.
            if (!PhoneValidator.isValidPhone(phone)) {
                ToastUtil.showCentered(this.loginActivity, "请输入正确的手机号");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showCentered(this.loginActivity, "验证码不能为空");
                return;
            }
            MobileLoginHelper.loginByMobile(this.loginActivity,phone,code,loginCallback);
        } else if (v.getId() == this.sendCodeButton.getId()) {
            String phone = accountInput.getText().toString().trim();
            if (!PhoneValidator.isValidPhone(phone)) {
                ToastUtil.showCentered(this.loginActivity, "请输入正确的手机号");
                return;
            }
            // A tap while a send is still unconfirmed is ignored, so one code and one countdown go
            // out at a time.
            if (codeSending) {
                return;
            }
            codeSending = true;
            SmsCodeHelper.sendSmsCode(this.loginActivity, phone, new SmsCodeHelper.SmsSendCallback() {

                @Override
                public void onSmsSent() {
                    // The flag is cleared on success and on error alike, so another send may be
                    // tried; on success the button is also locked for 120 seconds.
                    codeSending = false;
                    startCountdown(120);
                }

                @Override
                public void onSmsError(String errNo, String msg) {
                    codeSending = false;
                    //发送失败 toast提示
                    ToastUtil.showCentered(MgcLoginView.this.loginActivity,"发送失败");
                }
            });
        }
    }

    /**
     * An empty or null message keeps the default success toast; any other text replaces it.
     */
    public void setLoginMessage(String message) {
        this.loginMessage = message;
    }

}
