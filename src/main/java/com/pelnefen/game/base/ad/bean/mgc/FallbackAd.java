/*
 * A plain holder that names an alternative ad source by app id, platform and position id.
 */
package com.pelnefen.game.base.ad.bean.mgc;

public class FallbackAd {
    public String appId;
    public String platform;
    public String posId;//第三方广告posId
}
