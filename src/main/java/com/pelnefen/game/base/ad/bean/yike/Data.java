/*
 * Gson model of one ad entry in YikeAdResult.data: ids, position, click url, type, title and
 * description, optional AppInfo, IncVideo and Video, and lists of creatives and trackers.
 * allCreativeUrls reduces the creative list to its urls.
 */
package com.pelnefen.game.base.ad.bean.yike;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @SerializedName("adPositionId")
    public String adPositionId;
    @SerializedName("adPos")
    public String adPos;
    @SerializedName("adId")
    public String adId;
    @SerializedName("showFrom")
    public String showFrom;
    @SerializedName("clickUrl")
    public String clickUrl;
    @SerializedName("type")
    public String type;//native, video, gif, fullscreen, insert,
    @SerializedName("adTitle")
    public String adTitle;
    @SerializedName("adDescription")
    public String adDescription;
    @SerializedName("appInfo")
    public AppInfo appInfo;
    @SerializedName("source")
    public String source;
    @SerializedName("adt")
    public String adt;

    @SerializedName("incVideo")
    public IncVideo incVideo;

    @SerializedName("video")
    public Video video;

    /**
     * An absent key keeps the initial empty list, but an explicit JSON null makes Gson set the
     * field to null; this is why allCreativeUrls checks for null.
     */
    @SerializedName("creatives")
    public List<Creative> creatives = new ArrayList<Creative>();

    @SerializedName("impression_trackers")
    public List<String> impression_trackers = new ArrayList<String>();

    @SerializedName("click_tracker")
    public List<String> click_tracker = new ArrayList<String>();

    @SerializedName("adStyle")
    public String adStyle;

    @SerializedName("appId")
    public String appId;

    /**
     * Returns a new list that is empty when creatives is null, with one url per creative in list
     * order; a creative whose url is null adds null.
     */
    public List<String> allCreativeUrls() {
        List<String> urls = new ArrayList<String>();
        if (creatives != null) {
            for (Creative creative : creatives) {
                urls.add(creative.url);
            }
        }
        return urls;
    }

}
