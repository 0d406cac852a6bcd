/*
 * Posts the phone and SMS code to the login-register endpoint. When the envelope decodes to a
 * LoginResultBean, it stores the result through LoginControl and UserLoginStore and then tells the
 * caller.
 */
package com.pelnefen.game.base.login;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginMobileRequestBean;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.db.login.UserLoginStore;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;

/**
 * Logs in with a phone and the SMS code sent to it. A login that succeeds is kept by LoginControl,
 * and its account (the mobile, with the token as password) is saved for the fast-login view.
 */
public class MobileLoginHelper {

    public interface MobileLoginCallback {
        void onLoginSuccess(LoginResultBean result);

        void onLoginError(String errNo, String msg);
    }

    public static void loginByMobile(final Context context, String phone, String code, final MobileLoginCallback callback) {
        LoginMobileRequestBean requestBean = new LoginMobileRequestBean();
        requestBean.setMobile(phone);
        requestBean.setSmscode(code);
        HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(requestBean));
        HttpCallbackDecode<LoginResultBean> httpDecode = new HttpCallbackDecode<LoginResultBean>(context, params.getAuthkey()) {
            @Override
            public void onDataSuccess(LoginResultBean data) {
                // A success envelope with null data reaches neither callback method.
                if (data != null) {
                    LoginControl.saveLoginInfo(context, data);
                    // Both saves happen before onLoginSuccess, so the caller can read the stored
                    // login at once.
                    UserLoginStore.getInstance(context).saveLogin(data.getMobile(), data.getUser_token());
                    callback.onLoginSuccess(data);
                }
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                // super shows the message as a toast, and the callback then gets the same code and
                // message, e.g. "-1" for a response that cannot be read.
                super.onFailure(errorNo, strMsg);
                callback.onLoginError(errorNo, strMsg);
            }
        };

        // The dialog shows only if context is a live Activity, and the user cannot cancel it while
        // the login runs.
        httpDecode.setLoadingCancel(false);
        httpDecode.setShowLoading(true);
        httpDecode.setLoadMsg("正在登录...");

        // RxVolley calls onPreStart (dialog), then onSuccess or onFailure, then onFinish, which
        // dismisses the dialog.
        RxVolley.post(SdkApi.getLoginRegister(), params.getHttpParams(), httpDecode);
    }
}
