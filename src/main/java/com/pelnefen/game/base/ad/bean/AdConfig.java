/*
 * Holds ad settings for one platform: a platform string, an app id, a position id for each of
 * splash, banner, video and interstitial ads, tokens for banner and video, and a url. The fields
 * are public and most are also wrapped in getters and setters, so callers may use either path. No
 * setter checks its input, and unset fields stay null.
 */
package com.pelnefen.game.base.ad.bean;

import android.support.annotation.Keep;

/**
 * Kept by code shrinking so that field and accessor names, including the underscored ones, are not
 * renamed.
 */
@Keep
public class AdConfig {
    public String platform;
    public String app_id;
    public String splash_pos_id;
    public String banner_pos_id;
    public String video_pos_id;
    public String interstitial_pos_id;
    /**
     * videoToken and url have no accessors in this class and are reached only as public fields.
     */
    public String bannerToken;
    public String videoToken;
    public String url;

    public String getBannerToken() {
        return bannerToken;
    }

    public void setBannerToken(String bannerToken) {
        this.bannerToken = bannerToken;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getSplash_pos_id() {
        return splash_pos_id;
    }

    public void setSplash_pos_id(String splash_pos_id) {
        this.splash_pos_id = splash_pos_id;
    }

    public String getBanner_pos_id() {
        return banner_pos_id;
    }

    public void setBanner_pos_id(String banner_pos_id) {
        this.banner_pos_id = banner_pos_id;
    }

    public String getVideo_pos_id() {
        return video_pos_id;
    }

    public void setVideo_pos_id(String video_pos_id) {
        this.video_pos_id = video_pos_id;
    }

    public String getInterstitial_pos_id() {
        return interstitial_pos_id;
    }

    public void setInterstitial_pos_id(String interstitial_pos_id) {
        this.interstitial_pos_id = interstitial_pos_id;
    }
}
