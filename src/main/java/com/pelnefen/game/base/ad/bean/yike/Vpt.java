/*
 * Gson model of the vpt tracker set from the example: one string list for each player event
 * (scroll up or down, replay, pause, play, and entering or leaving fullscreen). It also holds a
 * list of PlayPercentage checkpoints, which the example gives at 25, 50, 75 and 100.
 */
package com.pelnefen.game.base.ad.bean.yike;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 {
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
 }
 */
public class Vpt {

    @SerializedName("upScroll")
    public List<String> upScroll;

    @SerializedName("downScroll")
    public List<String> downScroll;

    @SerializedName("replay")
    public List<String> replay;

    @SerializedName("pause")
    public List<String> pause;

    @SerializedName("play")
    public List<String> play;

    @SerializedName("fullscreen")
    public List<String> fullscreen;

    @SerializedName("unfullscreen")
    public List<String> unfullscreen;

    /**
     * checkpoint is read as a double, so 25 arrives as 25.0.
     */
    @SerializedName("playPercentage")
    public List<PlayPercentage> playPercentage;
}
