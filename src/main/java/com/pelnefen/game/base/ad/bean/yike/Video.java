package com.pelnefen.game.base.ad.bean.yike;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 "video": {
 "vpt": {
 "upScroll": [
 ],
 "downScroll": [
 ],
 "replay": [
 ],
 "pause": [
 ],
 "play": [
 ],
 "fullscreen": [
 ],
 "unfullscreen": [
 ],
 "playPercentage": [
 {
 "checkpoint": 25,
 "trackers": [
 ]
 },
 {
 "checkpoint": 50,
 "trackers": [
 ]
 },
 {
 "checkpoint": 75,
 "trackers": [
 ]
 },
 {
 "checkpoint": 100,
 "trackers": [
 ]
 }
 ]
 },
 "videoUrl": "",
 "ctaText": "查看详情",
 "ctaTrackers": [
 ],
 "errorUrl": [
 ]
 },
 */
public class Video {
    /**
     * Null when absent; trackers for scroll, play state and progress live inside.
     */
    @SerializedName("vpt")
    public Vpt vpt;

    /**
     * Button label from the sample, such as a details text.
     */
    @SerializedName("ctaText")
    public String ctaText;

    @SerializedName("ctaTrackers")
    public List<String> ctaTrackers;

    @SerializedName("errorUrl")
    public List<String> errorUrl;

    /**
     * Playback URL; may be empty as in the sample.
     */
    @SerializedName("videoUrl")
    public String videoUrl;
}
