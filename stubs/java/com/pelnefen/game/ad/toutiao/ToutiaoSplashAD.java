/*
 * Stand-in for the toutiao ad SDK's splash ad (ad services are not rebuilt): shown and reported as
 * the stand-in banner is, with no network.
 */
package com.pelnefen.game.ad.toutiao;

import android.content.Context;
import android.view.ViewGroup;

import com.pelnefen.game.base.ad.IAdListener;

public class ToutiaoSplashAD extends ToutiaoBannerAD {

    public ToutiaoSplashAD(Context context, ViewGroup container, String appId, String posId, int orientation, IAdListener listener) {
        super(context, container, appId, posId, orientation, listener);
    }
}
