/*
 * Verifies a user token with the server and reports the resulting LoginResultBean or an error.
 * Only the token goes into the request bean. HttpParamsBuild wraps it and RxVolley posts it to the
 * verify endpoint, with the decoder created without an auth key.
 */
package com.pelnefen.game.base.request;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.BaseRequestBean;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;

public class UserVerifier {

    public interface VerifyCallback {
        void onSuccess(LoginResultBean data);

        void onFail(String errorNo, String errorMsg);
    }

    /**
     * 验证用户
     */
    public static void verifyUser(Context context, String userToken, VerifyCallback callback) {
        try {
            BaseRequestBean body = new BaseRequestBean();
            body.setUser_token(userToken);
            HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(body));
            HttpCallbackDecode<LoginResultBean> httpDecode = new HttpCallbackDecode<LoginResultBean>(context, null) {
                @Override
                public void onDataSuccess(LoginResultBean data) {
                    handleResult(data);
                }

                public void handleResult(LoginResultBean data) {
                    // A null payload calls neither callback method.
                    if (data != null && callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    // Runs the base class's failure handling first, then forwards the code and
                    // message to the callback.
                    super.onFailure(errorNo, strMsg);
                    if (callback != null) {
                        callback.onFail(errorNo, strMsg);
                    }
                }
            };
            // Unlike the quieter request classes, this call shows a toast on errors and a loading
            // dialog with the verify message.
            httpDecode.setShowToast(true);
            httpDecode.setLoadingCancel(false);
            httpDecode.setShowLoading(true);
            httpDecode.setLoadMsg("验证用户……");
            RxVolley.post(SdkApi.verifyUser(), params.getHttpParams(), httpDecode);
        } catch (Exception e) {
        }
    }
}
