/*
 * Stores the context and app id for an ad SDK manager, then calls the subclass's onInit once both
 * are set.
 */
package com.pelnefen.game.base.ad;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public abstract class BaseADManager {

    public Context mContext = null;
    public String mAppId;

    public BaseADManager(Context context, String appId) {
        mContext = context;
        mAppId = appId;
        onInit();
    }

    protected abstract void onInit();
}
