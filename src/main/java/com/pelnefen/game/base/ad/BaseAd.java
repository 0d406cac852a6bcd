/*
 * Base for reflectively built ad units: the constructor stores context, container, ids, the int
 * argument and the listener, then calls onInit, so subclass field initializers have not yet run
 * there. Callers then use load, show and destroy.
 */
package com.pelnefen.game.base.ad;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.ViewGroup;

@Keep
public abstract class BaseAd {

    public ViewGroup mContainer;
    public Context mContext;
    public IAdListener mAdListener;
    public String mPosId;
    public String mAppId;
    public int mOrientation;

    public BaseAd(Context context, ViewGroup container, String appId, String posId, int orientation, IAdListener listener) {
        mContext = context;
        mAdListener = listener;
        mAppId  = appId;
        mPosId = posId;
        mContainer = container;
        mOrientation = orientation;
        Log.i("BaseAd","appId="+appId+"--------posId="+posId);
        onInit();
    }

    protected abstract void onInit();

    public abstract void load();

    public abstract void show();

    public abstract void destroy();


}
