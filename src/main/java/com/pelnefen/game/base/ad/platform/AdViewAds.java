/*
 * Requests banner, video and interstitial ads over HTTP GET and turns the JSON reply into
 * MgcAdBean lists for an AdCallback. Each loader starts from the common parameters built by
 * AdViewAdHelper, adds its slot type and size, encodes them into the URL with HttpUtil and passes
 * the request to HttpUtil.sendRequest. Replies are parsed with Gson into AdViewAdResult. Only res
 * equal to 1 with a non-empty converted list reaches onAdsLoaded; every other outcome becomes
 * onError with a numeric code. -1 carries a transport failure's message, while 1004 and 1005 mark
 * no suitable ad or unusable data.
 */
package com.pelnefen.game.base.ad.platform;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnefen.game.base.ad.adapter.AdViewAdHelper;
import com.pelnefen.game.base.ad.bean.adview.AdViewAdResult;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.HttpUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AdViewAds {
    /**
     * Public and not final, so it can be reassigned. The banner and video loads read it at call
     * time, while the interstitial load uses SdkApi.getAd() instead.
     */
    public static String adViewUrl = "https://open.adview.cn/agent/openRequest.do";

    public static void loadBanner(Context context, String appId, String posId,
                                  final AdCallback callback) {
        String url = adViewUrl;
        // The helper returns a raw Map. The puts below add to its common parameters and replace
        // any entry with the same key.
        Map map = AdViewAdHelper.buildRequestParams(context, appId, "YOUR_ADVIEW_SECRET");
        map.put("posId", posId);
        // pt, w and h set the requested slot: here type 0 at 320 by 50, against 5 at 640 by 360
        // for video and 4 at 640 by 960 for interstitial.
        map.put("pt", "0");
        map.put("w", "320");
        map.put("h", "50");
        try{
            // If building or sending throws, the catch below only prints the trace and no callback
            // method runs, whereas loadVideo reports 1004 in that case.
            url = HttpUtil.buildUrl(url, map);
            HttpUtil.sendRequest(new Request.Builder().get().url(url).build(), new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if(callback != null){
                        // Transport failures report -1 with the IOException message, which may be
                        // null.
                        callback.onError(-1, e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response)  {
                    try{
                        // Reading the body consumes it, so it can be read only once. An empty body
                        // makes Gson return null, the res check then throws, and the generic catch
                        // turns that into 1005.
                        String responseStr = response.body().string();
                        AdViewAdResult adViewAdResult = new Gson().fromJson(responseStr, new TypeToken<AdViewAdResult>(){}.getType());
                        // Only res equal to 1 counts as success; any other value reports 1004.
                        if(adViewAdResult.res == 1) {
                            List<MgcAdBean> ads = AdViewAdHelper.convertAdViewAds(adViewAdResult);
                            // A null or empty conversion is treated as no ad: 1004 for banners,
                            // 1005 for video and interstitial.
                            if(ads != null && ads.size() > 0) {
                                if(callback != null){
                                    callback.onAdsLoaded(ads);
                                }
                            }else{
                                if(callback != null) {
                                    callback.onError(1004, "暂无广告, 数据异常");
                                }
                            }
                        }else{
                            if(callback != null){
                                callback.onError(1004, "无合适广告");
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // Malformed JSON and any other failure while handling the reply both end
                        // as 1005.
                        e.printStackTrace();
                        if(callback != null){
                            callback.onError(1005, "广告数据异常");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if(callback != null){
                            callback.onError(1005, "广告数据异常");
                        }
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as loadBanner with the video slot size. Unlike loadBanner, an
     * exception thrown while building or sending the request is reported as 1004.
     */
    public static void loadVideo(Context context, String appId, String posId,
                                 final AdCallback callback) {
        String url = adViewUrl;
        Map map = AdViewAdHelper.buildRequestParams(context, appId, "YOUR_ADVIEW_SECRET");
        map.put("posId", posId);
        map.put("pt", "5");
        map.put("w", "640");
        map.put("h", "360");
        try{
            url = HttpUtil.buildUrl(url, map);
            HttpUtil.sendRequest(new Request.Builder().get().url(url).build(), new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if(callback != null){
                        callback.onError(-1, e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response)  {
                    try{
                        String responseStr = response.body().string();
                        AdViewAdResult adViewAdResult = new Gson().fromJson(responseStr, new TypeToken<AdViewAdResult>(){}.getType());
                        if(adViewAdResult.res == 1) {
                            List<MgcAdBean> ads = AdViewAdHelper.convertAdViewAds(adViewAdResult);
                            if(ads != null && ads.size() > 0) {
                                if(callback != null){
                                    callback.onAdsLoaded(ads);
                                }
                            }else{
                                if(callback != null) {
                                    callback.onError(1005, "暂无广告数据异常");
                                }
                            }
                        }else{
                            if(callback != null){
                                callback.onError(1004, "无合适广告");
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        if(callback != null){
                            callback.onError(1005, "广告数据异常");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        if(callback != null){
                            callback.onError(1005, "广告数据异常");
                        }
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            if(callback != null){
                callback.onError(1004, "无合适广告");
            }
        }
    }

    /**
     * Targets SdkApi.getAd() instead of adViewUrl. App and position ids are fixed in code rather
     * than taken from arguments, and the game id is added as gameid.
     */
    public static void loadInterstitial(Context context, String gameId,
                                        final AdCallback callback) {
        String url = SdkApi.getAd();
        Map map = AdViewAdHelper.buildRequestParams(context, "YOUR_ADVIEW_APP_ID", "YOUR_ADVIEW_SECRET");
        map.put("gameid", gameId);
        map.put("posId", "YOUR_ADVIEW_POS_ID");
        map.put("pt", "4");
        map.put("w", "640");
        map.put("h", "960");
        try{
            url = HttpUtil.buildUrl(url, map);
            HttpUtil.sendRequest(new Request.Builder().get().url(url).build(), new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if(callback != null){
                        callback.onError(-1, e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try{
                        String responseStr = response.body().string();
                        AdViewAdResult adViewAdResult = new Gson().fromJson(responseStr, new TypeToken<AdViewAdResult>(){}.getType());
                        if(adViewAdResult.res == 1) {
                            List<MgcAdBean> ads = AdViewAdHelper.convertAdViewAds(adViewAdResult);
                            if(ads != null && ads.size() > 0) {
                                if(callback != null){
                                    callback.onAdsLoaded(ads);
                                }
                            }else{
                                if(callback != null) {
                                    callback.onError(1005, "暂无广告数据异常");
                                }
                            }
                        }else{
                            if(callback != null){
                                callback.onError(1004, "无合适广告");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(callback != null){
                            callback.onError(1004, "无合适广告");
                        }
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            if(callback != null){
                callback.onError(1004, "无合适广告");
            }
        }
    }

}
