/*
 * Adds video start, pause and completion callbacks to IAdListener.
 */
package com.pelnefen.game.base.ad;

import android.support.annotation.Keep;

@Keep
public interface IVideoAdListener extends IAdListener{

    void onVideoStart();
    void onVideoPause();
    void onVideoComplete();

}
