package com.pelnefen.game.base.ad.bean.yike;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * "playPercentage" : [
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
 */
public class PlayPercentage {
    /**
     * Double so fractional checkpoints parse; samples use 0, 25, 50, 75 and 100 as percents.
     */
    @SerializedName("checkpoint")
    public double checkpoint;

    /**
     * Null when the key is absent.
     */
    @SerializedName("trackers")
    public List<String> trackers;
}
