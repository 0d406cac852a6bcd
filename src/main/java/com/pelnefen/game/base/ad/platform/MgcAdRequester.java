/*
 * Fetches ad policies and a default video ad from the SDK's own server through RxVolley. Each
 * request serializes a bean to JSON, wraps it in HttpParamsBuild and posts it with an
 * HttpCallbackDecode whose toast and loading display are turned off. Decoded data then goes to a
 * local handler that feeds the caller's callback. Exceptions thrown while setting up a request are
 * caught: requestPolicy reports them, while fetchDefaultVideo only logs them.
 */
package com.pelnefen.game.base.ad.platform;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.ad.adapter.AdViewAdHelper;
import com.pelnefen.game.base.ad.bean.MgcAdPolicy;
import com.pelnefen.game.base.ad.bean.MgcAdPolicyRequestBean;
import com.pelnefen.game.base.ad.bean.adview.AdViewAdResult;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.bean.BaseRequestBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.vallavan.lib.leto.util.DeviceInfo;

import java.util.List;

public class MgcAdRequester {

    /**
     * Policy results carry string error codes, unlike AdCallback's int codes.
     */
    public interface PolicyCallback{
        void onPolicies(List<MgcAdPolicy> policies);
        void onError(String errno, String errmsg);
    }

    public static void requestPolicy(Context context, final PolicyCallback callback){
        try{
            MgcAdPolicyRequestBean request = new MgcAdPolicyRequestBean();
            // The bean carries type 1, the device info, the package name, and the MGC_APPID
            // meta-data read as an int and converted to a string.
            request.setType(1);
            request.setDevice(DeviceInfo.getDeviceBean(context));
            request.setPackagename(context.getPackageName());
            request.setApp_id(String.valueOf(BaseAppUtil.getMetaIntValue(context, "MGC_APPID")));
            HttpParamsBuild adParams = new HttpParamsBuild(new Gson().toJson(request));

            HttpCallbackDecode<List<MgcAdPolicy>> adCallback = new HttpCallbackDecode<List<MgcAdPolicy>>(context, null) {

                @Override
                public void onDataSuccess(List<MgcAdPolicy> data) {
                    handlePolicies(data);
                }

                @Override
                public void onFailure(String errno, String errmsg) {
                    // Server and transport failures pass through with their own code and message.
                    if(callback != null) {
                        callback.onError(errno, errmsg);
                    }
                }

                @Override
                public void onFinish() {
                }

                public void handlePolicies(List<MgcAdPolicy> policies) {
                    // A null policy list is reported as an error.
                    if(policies != null) {
                        // Round-trip through JSON to hand out a copy of the policies
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the List element type, so Gson
                        // builds MgcAdPolicy objects instead of generic maps.
                        List<MgcAdPolicy> policiesClone = gson.fromJson(gson.toJson(policies), new TypeToken<List<MgcAdPolicy>>(){}.getType());
                        if (callback != null) {
                            callback.onPolicies(policiesClone);
                        }
                    }else{
                        if(callback != null) {
                            callback.onError("-1", "无广告");
                        }
                    }
                }
            };
            adCallback.setShowToast(false);
            adCallback.setLoadingCancel(false);
            adCallback.setShowLoading(false);
            adCallback.setLoadMsg("获取数据...");
            // The request is posted to SdkApi.getAdInfo(), and results arrive only through
            // adCallback.
            RxVolley.post(SdkApi.getAdInfo(), adParams.getHttpParams(), adCallback);
        }catch (Exception e){
            e.printStackTrace();
            if(callback != null) {
                // Setup failures report -1 with the exception's message.
                callback.onError("-1", e.getMessage());
            }
        }
    }


    /**
     * Reads MGC_APPID as a string here, whereas requestPolicy reads it as an int.
     */
    public static void fetchDefaultVideo(Context context, final AdCallback callback){
        try{
            BaseRequestBean baseRequestBean = new BaseRequestBean();
            baseRequestBean.setApp_id(BaseAppUtil.getMetaStringValue(context, "MGC_APPID"));
            HttpParamsBuild adParams = new HttpParamsBuild(new Gson().toJson(baseRequestBean));
            HttpCallbackDecode<AdViewAdResult> adCallback = new HttpCallbackDecode<AdViewAdResult>(context, null) {

                @Override
                public void onDataSuccess(AdViewAdResult data) {
                    handleResult(data);
                }

                @Override
                public void onFailure(String errno, String errmsg) {
                    // The server's code and message are dropped, and every failure becomes -1 with
                    // the same no-ad message.
                    if(callback != null) {
                        callback.onError(-1, "无广告");
                    }
                }

                @Override
                public void onFinish() {
                }

                // A non-null result is converted and delivered without checking res or whether the
                // list is empty. onAdsLoaded may therefore get an empty list, or whatever
                // convertAdViewAds returns for that result.
                public void handleResult(AdViewAdResult result) {
                    if(result != null) {
                        List<MgcAdBean> ads = AdViewAdHelper.convertAdViewAds(result);
                        if(callback != null) {
                            callback.onAdsLoaded(ads);
                        }
                    }else{
                        if(callback != null) {
                            callback.onError(-1, "无广告");
                        }
                    }
                }
            };
            adCallback.setShowToast(false);
            adCallback.setLoadingCancel(false);
            adCallback.setShowLoading(false);
            adCallback.setLoadMsg("获取数据...");
            RxVolley.post(SdkApi.getDefaultVideo(), adParams.getHttpParams(), adCallback);
        }catch(Exception e){
            // Setup failures are only logged, and the callback is not called.
            e.printStackTrace();
        }
    }
}
