/*
 * A plain mutable holder of five string entries, one for a manager and one each for banner,
 * interstitial, splash and video ads. They are read and written only through getters and setters
 * that do no checking, and an entry left unset stays null.
 */
package com.pelnefen.game.base.ad.bean;

import android.support.annotation.Keep;

@Keep
public class AdClassMapping {
    String manager;
    String banner;
    String interstitial;
    String splash;
    String video;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getSplash() {
        return splash;
    }

    public void setSplash(String splash) {
        this.splash = splash;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getInterstitial() {
        return interstitial;
    }

    public void setInterstitial(String interstitial) {
        this.interstitial = interstitial;
    }
}
