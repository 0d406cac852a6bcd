/*
 * Stand-in for the toutiao ad SDK's rewarded video ad (ad services are not rebuilt): load reports
 * one ad loaded, show puts a plain view in the container and reports the video started, its close
 * button reports it completed and closed (see ToutiaoADManager.show), with no network.
 */
package com.pelnefen.game.ad.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;

public class ToutiaoVideoAD extends BaseVideoAd {
    private View view;

    public ToutiaoVideoAD(Context context, ViewGroup container, String appId, String posId, int orientation, IVideoAdListener listener) {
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
