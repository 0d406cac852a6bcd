/*
 * Reports an ad load's result: converted ads, or an error code with a message.
 */
package com.pelnefen.game.base.ad.platform;

import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;

import java.util.List;

public interface AdCallback {
    void onAdsLoaded(List<MgcAdBean> ads);
    void onError(int errno, String error);
}
