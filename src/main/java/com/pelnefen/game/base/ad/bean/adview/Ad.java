/*
 * Gson model for one ad entry in AdViewAdResult.ad, with each field bound to its short JSON key
 * through @SerializedName. The nested Native and Video objects carry the creative and video parts.
 * Several string lists and the es map hold further entries. A key missing from the JSON leaves
 * objects, lists and strings null and ints 0.
 */
package com.pelnefen.game.base.ad.bean.adview;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Ad {
    @SerializedName("act")
    public int act;//广告类型：0原生信息流；1网页；2下载类；3打开第三方应用；4文本；6视频信息流

    @SerializedName("al")
    public String al;
    @SerializedName("abi")
    public String abi;
    @SerializedName("adWinPrice")
    public int adWinPrice;
    @SerializedName("as")
    public String as;
    @SerializedName("at")
    public int at;
    @SerializedName("ate")
    public String ate;
    @SerializedName("ati")
    public String ati;
    @SerializedName("dai")
    public String dai;
    @SerializedName("das")
    public int das;
    @SerializedName("dl")
    public String dl;
    @SerializedName("posId")
    public String posId;
    @SerializedName("ourl")
    public List<String> ourl;
    @SerializedName("apn")
    public String apn;
    @SerializedName("adi")
    public String adi;
    @SerializedName("api")
    public List<String> api;
    @SerializedName("dan")
    public String dan;
    @SerializedName("dpn")
    public String dpn;
    @SerializedName("furl")
    public List<String> furl;
    @SerializedName("iurl")
    public List<String> iurl;
    @SerializedName("fallback")
    public String fallback;
    @SerializedName("adIcon")
    public String adIcon;
    @SerializedName("adLogo")
    public String adLogo;
    @SerializedName("ec")
    public List<String> ec;
    /**
     * The Java field is named _native because native is a Java keyword, while the JSON key stays
     * native.
     */
    @SerializedName("native")
    public Native _native;
    @SerializedName("surl")
    public List<String> surl;
    @SerializedName("video")
    public Video video;
    @SerializedName("xs")
    public String xs;

    @SerializedName("aic")
    public String aic;

    @SerializedName("ast")
    public String ast;

    /**
     * es holds a list of strings under each string key; if the key is absent, the field is null
     * rather than an empty map.
     */
    @SerializedName("es")
    public Map<String, List<String>> es;

    @SerializedName("gdt_conversion_link")
    public String gdt_conversion_link;

}
