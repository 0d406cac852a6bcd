/*
 * Posts only the phone number to the SMS-send endpoint; the callback hears of success, or gets the
 * failure code and message.
 */
package com.pelnefen.game.base.login;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginMobileRequestBean;
import com.pelnefen.game.base.bean.SmsSendResultBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;

/**
 * Asks the backend to send a login code by SMS to a phone.
 */
public class SmsCodeHelper {

    public interface SmsSendCallback {
        void onSmsSent();

        void onSmsError(String errNo, String msg);
    }

    public static void sendSmsCode(Context context, String phone, final SmsSendCallback callback) {
        LoginMobileRequestBean requestBean = new LoginMobileRequestBean();
        requestBean.setMobile(phone);
        HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(requestBean));
        HttpCallbackDecode<SmsSendResultBean> httpDecode = new HttpCallbackDecode<SmsSendResultBean>(context, params.getAuthkey()) {
            @Override
            public void onDataSuccess(SmsSendResultBean data) {
                // The decoded body is ignored, so any 200 envelope counts as sent, even one with
                // null data.
                callback.onSmsSent();
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                // Without super, no toast is shown here, so the caller must show the message
                // itself; no loading dialog is set up either.
                callback.onSmsError(errorNo, strMsg);
            }
        };

        RxVolley.post(SdkApi.getSmsSend(), params.getHttpParams(), httpDecode);
    }
}
