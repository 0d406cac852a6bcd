/*
 * Gson model of the app behind an ad, matching the appInfo example above: a deep link, name,
 * package, md5, version, size and four string lists. The JSON key deepLink binds to the lowercase
 * field deeplink. version arrives as a string, for example "0", and size is an int that defaults
 * to 0.
 */
package com.pelnefen.game.base.ad.bean.yike;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 "appInfo" : {
 "deepLink" : "",
 "dful" : [],
 "dpul" : [],
 "dsul" : [],
 "md5" : "",
 "name" : "",
 "pkgName" : "",
 "sful" : [],
 "size" : 0,
 "version" : "0"
 }
 */
public class AppInfo {
    @SerializedName("deepLink")
    public String deeplink;

    @SerializedName("name")
    public String name;

    @SerializedName("pkgName")
    public String pkgName;

    @SerializedName("size")
    public int size;

    @SerializedName("md5")
    public String md5;

    @SerializedName("version")
    public String version;

    @SerializedName("dpul")
    public List<String> dpul;

    @SerializedName("dsul")
    public List<String> dsul;

    @SerializedName("sful")
    public List<String> sful;

    @SerializedName("dful")
    public List<String> dful;
}
