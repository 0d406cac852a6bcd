/*
 * Holds one JSON object whose "url" key Gson maps to url.
 */
package com.pelnefen.game.base.ad.bean.yike;

import com.google.gson.annotations.SerializedName;

public class Creative {
    @SerializedName("url")
    public String url;
}
