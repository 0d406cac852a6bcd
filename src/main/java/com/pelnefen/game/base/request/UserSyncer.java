/*
 * Synchronizes user accounts with the server through two static calls. Each builds a request bean,
 * wraps its JSON with HttpParamsBuild, posts it with RxVolley and reports through a
 * SyncUserInfoListener. syncUserInfo sends a mobile number and token and only relays the
 * LoginResultBean. syncAccount first validates the phone number, then on success stores the login
 * data through LoginControl and updates the shared SdkConstant.userToken before notifying the
 * listener.
 */
package com.pelnefen.game.base.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginMobileRequestBean;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.SyncUserInfoRequestBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.util.PhoneValidator;

public class UserSyncer {

    public static void syncUserInfo(final Context context, String mobile, String userToken,
                                    final SyncUserInfoListener listener) {
        try {
            // Only the mobile number is logged; the token value is left out of the message.
            Log.d("syncUserInfo", "mobile:" + mobile + "=======token:");
            SyncUserInfoRequestBean body = new SyncUserInfoRequestBean();
            body.setMobile(mobile);
            body.setUser_token(userToken);
            HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(body));
            // This decoder gets null where syncAccount passes the params' auth key.
            HttpCallbackDecode<LoginResultBean> httpDecode = new HttpCallbackDecode<LoginResultBean>(context, null) {
                @Override
                public void onDataSuccess(LoginResultBean data) {
                    handleResult(data);
                }

                public void handleResult(LoginResultBean data) {
                    // A null payload calls no listener method.
                    if (data != null) {
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if (listener != null) {
                        listener.onFail(errorNo, strMsg);
                    }
                }

                @Override
                public void onFinish() {

                }
            };

            httpDecode.setShowToast(false);
            httpDecode.setLoadingCancel(false);
            httpDecode.setShowLoading(false);
            httpDecode.setLoadMsg("获取数据...");

            RxVolley.post(SdkApi.syncUserInfo(), params.getHttpParams(), httpDecode);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike syncUserInfo, the decoder here uses the params' auth key and keeps the base class's
     * onFinish.
     */
    public static void syncAccount(final Context context, String mobile, final SyncUserInfoListener listener) {
        try {
            Log.d("syncAccount", "mobile:" + mobile + "=======token:");
            // An invalid number fails synchronously with "-1" and a format message, before any
            // network call is made.
            if (!PhoneValidator.isValidPhone(mobile)) {
                if (listener != null) {
                    listener.onFail("-1", "手机号码格式不正确");
                }
                return;
            }
            LoginMobileRequestBean body = new LoginMobileRequestBean();
            body.setMobile(mobile);
            // The same number fills both the mobile and mgc_mobile fields.
            body.setMgc_mobile(mobile);
            HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(body));
            HttpCallbackDecode<LoginResultBean> httpDecode = new HttpCallbackDecode<LoginResultBean>(context, params.getAuthkey()) {
                @Override
                public void onDataSuccess(LoginResultBean data) {
                    handleResult(data);
                }

                public void handleResult(LoginResultBean data) {
                    // The order matters: login info is saved and the global token updated before
                    // the listener runs, so code in onSuccess already sees the new session.
                    if (data != null) {
                        LoginControl.saveLoginInfo(context, data);
                        SdkConstant.userToken = data.getUser_token();
                        if (listener != null) {
                            listener.onSuccess(data);
                        }
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if (listener != null) {
                        listener.onFail(errorNo, strMsg);
                    }
                }
            };

            // No toast or loading dialog is shown; the outcome reaches the caller only through the
            // listener.
            httpDecode.setShowToast(false);
            httpDecode.setLoadingCancel(false);
            httpDecode.setShowLoading(false);
            httpDecode.setLoadMsg("正在同步...");

            RxVolley.post(SdkApi.getSynchroAccount(), params.getHttpParams(), httpDecode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
