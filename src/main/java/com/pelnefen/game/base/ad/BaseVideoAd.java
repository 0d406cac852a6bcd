/*
 * Keeps the listener again as IVideoAdListener; this is assigned after super returns, so it is
 * still null during onInit.
 */
package com.pelnefen.game.base.ad;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.ViewGroup;

@Keep
public abstract class BaseVideoAd extends BaseAd {

    public IVideoAdListener mVideoAdListener;

    public BaseVideoAd(Context context, ViewGroup container, String appId, String posId, int orientation, IVideoAdListener listener) {
        super(context, container, appId, posId, orientation, listener);
        mVideoAdListener = listener;
    }

}
