package com.pelnefen.game.base.ad.bean.yike;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * "playTrackers" : {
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
 */
public class PlayTrackers {
    /**
     * Checkpoints need not be sorted; compare checkpoint values rather than list positions.
     */
    @SerializedName("playPercentage")
    public List<PlayPercentage> playPercentage;

    /**
     * Each event list is null when missing from the response.
     */
    @SerializedName("videoClose")
    public List<String> videoClose;

    @SerializedName("mute")
    public List<String> mute;

    @SerializedName("unmute")
    public List<String> unmute;
}
