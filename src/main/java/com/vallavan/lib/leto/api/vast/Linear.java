/*
 * Holds one Linear creative from a VAST document: its duration text, tracking events, click
 * targets and media files. VastParser creates it empty and sets each part as it meets the matching
 * child element.
 */
package com.vallavan.lib.leto.api.vast;

public class Linear {
    /**
     * Kept as the raw element text, not parsed into a time.
     */
    private String duration;
    private TrackingEvents trackingEvents;
    private VideoClicks videoClicks;
    private MediaFiles mediaFiles;

    public Linear() {
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public TrackingEvents getTrackingEvents() {
        return this.trackingEvents;
    }

    public void setTrackingEvents(TrackingEvents trackingEvents) {
        this.trackingEvents = trackingEvents;
    }

    public VideoClicks getVideoClicks() {
        return this.videoClicks;
    }

    public void setVideoClicks(VideoClicks videoClicks) {
        this.videoClicks = videoClicks;
    }

    public MediaFiles getMediaFiles() {
        return this.mediaFiles;
    }

    public void setMediaFiles(MediaFiles mediaFiles) {
        this.mediaFiles = mediaFiles;
    }
}
