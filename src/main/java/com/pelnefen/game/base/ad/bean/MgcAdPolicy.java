package com.pelnefen.game.base.ad.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One ad platform of the backend's ad policy (ads/getinfo): its SDK key, whether it is open, how it
 * is joined (jointype 2: the SDK's own ad server, with the nested sdkads* naming the ad SDK used
 * beside it), and its ad slots.
 */
@Keep
public class MgcAdPolicy {
    /**
     * Each entry is one platform; open and jointype are int codes, and the sdkads* fields below
     * have no getters and are read directly.
     */
    private String name;
    private String SDKKEY;
    private int open;
    private int jointype;
    private List<Ads> ads;
    public String sdkadsname;
    public String sdkadskey;
    public List<SdkAds> sdkads;

    /**
     * One ad slot of this platform.
     */
    @Keep
    public static class Ads {
        public int type;
        public String posId;
        public String token;
        public String url;
    }

    @Keep
    public static class SdkAds {
        public int type;
        public String posId;
    }

    public String getName() {
        return name;
    }

    public String getSDKKEY() {
        return SDKKEY;
    }

    public int getOpen() {
        return open;
    }

    public int getJointype() {
        return jointype;
    }

    public List<Ads> getAds() {
        return ads;
    }
}
