/*
 * Sends banner and video ad loads to the AdView or Yike requester, based on the platform named in
 * AdManager's joint config. The platform name is compared without regard to case. A platform
 * matching neither name starts no request and never calls the callback.
 */
package com.pelnefen.game.base.ad.platform;

import android.content.Context;

import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.bean.AdConfig;

public class AdPlatformRouter {
    public static void loadBanner(Context context, String gameId, String event, final AdCallback callback) {
        AdConfig config = AdManager.getInstance().getJointConfig();
        if("adview".equalsIgnoreCase(config.getPlatform())) {
            AdViewAds.loadBanner(context, gameId, event, callback);
        }else if("yike".equalsIgnoreCase(config.getPlatform())) {
            // The Yike path ignores gameId and event, because its position id comes from the Yike
            // config.
            YikeAdRequester.loadBanner(context, callback);
        }
    }

    public static void loadVideo(Context context, String gameId, String event, final AdCallback callback) {
        AdConfig config = AdManager.getInstance().getJointConfig();
        if("adview".equalsIgnoreCase(config.getPlatform())) {
            AdViewAds.loadVideo(context, gameId, event, callback);
        }else if("yike".equalsIgnoreCase(config.getPlatform())) {
            YikeAdRequester.loadVideo(context, callback);
        }
    }

}
