/*
 * Loads Yike banner and video ads by posting a signed JSON request and converting the reply into
 * MgcAdBean lists. loadBanner and loadVideo look up the Yike config in AdManager and pass its URL,
 * the slot's token and the position id to requestYikeAds. requestYikeAds builds device parameters
 * with YikeAdHelper, adds a signature and a request id, and sends the request through HttpUtil.
 */
package com.pelnefen.game.base.ad.platform;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.adapter.YikeAdHelper;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.ad.bean.yike.YikeAdResult;
import com.pelnefen.game.base.util.MD5;
import com.pelnefen.game.base.util.HttpUtil;
import com.vallavan.lib.leto.util.DeviceInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class YikeAdRequester {
    /**
     * Media type for the JSON body; the Content-Type header is also set explicitly.
     */
    private final static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    public static void requestYikeAds(final Context context, final AdCallback callback, String url, String key, String pos_id){
        Map params = YikeAdHelper.buildParams(context);
        // A null parameter map stops the load before any network call and reports -1.
        if(params == null){
            if(callback != null) {
                callback.onError(-1, "无法构建请求");
            }
            return;
        }

        // Signature: upper-case MD5 of the request id followed by the token
        String requestId = pos_id + String.valueOf(System.currentTimeMillis());
        String signedText = requestId + key;
        String auth = MD5.md5(signedText);
        params.put("auth", auth.toUpperCase());
        params.put("requestId", requestId);

        // The parameter map, including auth and requestId, is sent as the JSON body.
        RequestBody body = RequestBody.create(jsonMediaType, new Gson().toJson(params));
        HttpUtil.sendRequest(new Request.Builder().url(url).header("User-Agent", DeviceInfo.getUserAgent(context))
                .header("Content-Type", "application/json").post(body).build(), new Callback() {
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
                    YikeAdResult yikeAdResult = new Gson().fromJson(responseStr, new TypeToken<YikeAdResult>(){}.getType());
                    // A null parse result, or any code other than 0, reports 1004.
                    if(yikeAdResult != null && yikeAdResult.code == 0){
                        List<MgcAdBean> ads = YikeAdHelper.convertYikeAds(context, yikeAdResult);
                        // Only a null conversion is an error here; an empty list still goes to
                        // onAdsLoaded.
                        if(ads != null) {
                            if (callback != null) {
                                callback.onAdsLoaded(ads);
                            }
                        }else{
                            if (callback != null) {
                                callback.onError(1005, "广告数据异常");
                            }
                        }
                    }else{
                        if(callback != null) {
                            callback.onError(1004, "无合适广告");
                        }
                    }
                }catch(JsonSyntaxException e){
                    // Malformed JSON reports 1005.
                    if(callback != null){
                        callback.onError(1005, "广告数据异常");
                    }
                }
            }
        });
    }

    /**
     * Fails with -1 when AdManager has no Yike config; otherwise signs with bannerToken and the
     * banner position id.
     */
    public static void loadBanner(Context context, final AdCallback callback){
        AdConfig config = AdManager.getInstance().getConfig("yike");
        if(config == null){
            if(callback != null) {
                callback.onError(-1, "不支持该平台");
            }
            return;
        }
        String pos_id = config.getBanner_pos_id();
        requestYikeAds(context, callback, config.url, config.bannerToken, pos_id);
    }

    /**
     * Works like loadBanner but uses videoToken and the video position id, with the same endpoint
     * URL.
     */
    public static void loadVideo(Context context, final AdCallback callback){
        AdConfig config = AdManager.getInstance().getConfig("yike");
        if(config == null){
            if(callback != null) {
                callback.onError(-1, "不支持该平台");
            }
            return;
        }

        String pos_id = config.getVideo_pos_id();
        requestYikeAds(context, callback, config.url,  config.videoToken, pos_id);
    }
}
