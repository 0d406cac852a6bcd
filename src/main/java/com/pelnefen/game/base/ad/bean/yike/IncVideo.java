/*
 * Gson model of the video part of an ad, following the incVideo example above: the url, width and
 * height, size, duration, a prefetch flag, end-card url, html or image, and tracker lists. The
 * per-percentage trackers are nested in PlayTrackers. duration is in milliseconds, so the
 * example's 6000 means 6 seconds.
 */
package com.pelnefen.game.base.ad.bean.yike;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 "incVideo" : {
 "videoUrl" : "",
 "videoWidth" : 600,
 "videoHeight" : 400,
 "videoSize" : 0,
 "duration" : 6000,
 "prefetch" : false,
 "loadedTrackers" : [],
 "playTrackers" : {
 "playPercentage" : [
 {
 "checkpoint" : 0,
 "trackers" : []
 },
 {
 "checkpoint" : 25,
 "trackers" : []
 },
 {
 "checkpoint" : 50,
 "trackers" : []
 },
 {
 "checkpoint" : 75,
 "trackers" : []
 },
 {
 "checkpoint" : 100,
 "trackers" : []
 }
 ],
 "videoClose" : [],
 "mute" : [],
 "unmute" : []
 },
 "callbackTrackers" : [],
 "errorTrackers" : []
 }
 */
public class IncVideo {
    @SerializedName("videoUrl")
    public String videoUrl;

    @SerializedName("videoWidth")
    public int videoWidth;

    @SerializedName("videoHeight")
    public int videoHeight;

    /**
     * videoSize is a long, while duration is an int.
     */
    @SerializedName("videoSize")
    public long videoSize;

    /**
     * 视频时长（毫秒）
     */
    @SerializedName("duration")
    public int duration;
    @SerializedName("prefetch")
    public boolean prefetch;
    @SerializedName("loadedTrackers")
    public List<String> loadedTrackers;
    @SerializedName("playTrackers")
    public PlayTrackers playTrackers;
    @SerializedName("callbackTrackers")
    public List<String> callbackTrackers;
    /**
     * The end-card fields are not in the example above; they are bound when present and stay null
     * when absent.
     */
    @SerializedName("endCardUrl")
    public String endCardUrl;
    @SerializedName("endCardHtml")
    public String endCardHtml;
    @SerializedName("endCardImg")
    public String endCardImg;


    @SerializedName("errorTrackers")
    public List<String> errorTrackers;
}
