/*
 * Gson top-level reply: an int code, a msg string and the Data list, which is null when absent.
 */
package com.pelnefen.game.base.ad.bean.yike;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YikeAdResult {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public List<Data> data;
}
