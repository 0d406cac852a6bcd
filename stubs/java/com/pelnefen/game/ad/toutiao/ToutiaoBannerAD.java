/*
 * Stand-in for the toutiao ad SDK's banner ad (ad services are not rebuilt): load reports one ad
 * loaded, show puts a plain view in the container (see ToutiaoADManager.show), with no network.
 */
package com.pelnefen.game.ad.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;

public class ToutiaoBannerAD extends BaseAd {
    private View view;

    public ToutiaoBannerAD(Context context, ViewGroup container, String appId, String posId, int orientation, IAdListener listener) {
        super(context, container, appId, posId, orientation, listener);
    }

    @Override
    protected void onInit() {
    }

    @Override
    public void load() {
        mAdListener.onAdLoaded(1);
    }

    @Override
    public void show() {
        destroy();
        view = ToutiaoADManager.show(this);
    }

    @Override
    public void destroy() {
        ToutiaoADManager.remove(view);
    }
}
