/*
 * Fetches a user's property data from the server, stopping early when no one is logged in. After
 * the LoginControl check, the mobile number goes into a request bean, HttpParamsBuild wraps it and
 * RxVolley posts it. The decoding callback passes the result bean straight to the caller. Unlike
 * the other request classes here, fetchProperty is an instance method.
 */
package com.pelnefen.game.base.request;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.MgcPropertyRequestBean;
import com.pelnefen.game.base.bean.MgcPropertyResultBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;

public class PropertyFetcher {

    public interface PropertyCallback {
        void onSuccess(MgcPropertyResultBean data);

        void onFail(String errorNo, String errorMsg);
    }

    /**
     * 从服务器获取用户属性，未登录时直接回调失败
     */
    public void fetchProperty(Context context, String mobile, PropertyCallback callback) {
        // The login check runs before any request is built, so a logged-out call fails
        // synchronously with code "-1".
        if (!LoginControl.isLogin()) {
            if (callback != null) {
                callback.onFail("-1", "未登录");
            }
            return;
        }
        MgcPropertyRequestBean body = new MgcPropertyRequestBean();
        body.setMobile(mobile);
        HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(body));
        HttpCallbackDecode<MgcPropertyResultBean> httpDecode = new HttpCallbackDecode<MgcPropertyResultBean>(
                context, params.getAuthkey()) {
            @Override
            public void onDataSuccess(MgcPropertyResultBean data) {
                handleResult(data);
            }

            public void handleResult(MgcPropertyResultBean data) {
                // The result is passed on as it is, with no null check.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFinish() {
                // Keeps the base class's finish handling by delegating to super.
                super.onFinish();
            }

            @Override
            public void onFailure(String errorNo, final String strMsg) {
                if (callback != null) {
                    callback.onFail(errorNo, strMsg);
                }
            }
        };

        // Server errors show a toast here, while no loading dialog is displayed.
        httpDecode.setShowToast(true);
        httpDecode.setLoadingCancel(false);
        httpDecode.setShowLoading(false);

        RxVolley.post(SdkApi.getMgcProperty(), params.getHttpParams(), httpDecode);
    }
}
