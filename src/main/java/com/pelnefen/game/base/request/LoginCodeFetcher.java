/*
 * Requests a login code for an app from the server on behalf of the currently stored user. The
 * request bean combines the user id and token kept by LoginControl with the target app id.
 * HttpParamsBuild wraps it and RxVolley posts it to the code endpoint. The decoding callback
 * passes only the code string from LoginCodeResultBean to the caller.
 */
package com.pelnefen.game.base.request;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginCodeResultBean;
import com.pelnefen.game.base.bean.LoginRequestBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.db.LoginControl;

public class LoginCodeFetcher {

    private static final String TAG = "LoginCodeFetcher";

    public interface LoginCodeCallback {
        void onSuccess(String code);

        void onFail(String errorNo, String errorMsg);
    }

    /**
     * Requests a login code for appId using the user id and token stored by LoginControl; callback
     * may be null.
     */
    public static void fetchLoginCode(Context context, String appId, LoginCodeCallback callback) {
        try {
            LoginRequestBean requestBean = new LoginRequestBean();
            // The stored user id is sent in the request's mobile field.
            requestBean.setMobile(LoginControl.getUserId(context));
            requestBean.setUser_token(LoginControl.getUserToken(context));
            requestBean.setApp_id(appId);
            HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(requestBean));
            HttpCallbackDecode<LoginCodeResultBean> httpDecode = new HttpCallbackDecode<LoginCodeResultBean>(context, params.getAuthkey()) {
                @Override
                public void onDataSuccess(LoginCodeResultBean data) {
                    handleSuccess(data);
                }

                public void handleSuccess(LoginCodeResultBean data) {
                    // With a null payload, neither onSuccess nor onFail runs.
                    if (data != null && callback != null) {
                        callback.onSuccess(data.getCode());
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if (callback != null) {
                        callback.onFail(errorNo, strMsg);
                    }
                }

                @Override
                public void onFinish() {

                }
            };

            // No toast or loading dialog is shown; the result reaches the caller only through the
            // callback.
            httpDecode.setShowToast(false);
            httpDecode.setLoadingCancel(false);
            httpDecode.setShowLoading(false);
            httpDecode.setLoadMsg("获取数据...");

            RxVolley.post(SdkApi.getCode(), params.getHttpParams(), httpDecode);

        } catch (Exception e) {
            // Exceptions while building or posting become onFail with "-1" and the exception
            // message; unlike the other loaders, nothing is printed first.
            if (callback != null) {
                callback.onFail("-1", e.getMessage());
            }
        }
    }
}
