package com.vallavan.lib.leto.api.vast;

import java.util.ArrayList;
import java.util.List;

/**
 * A Linear's click-through URL and its click tracking URLs.
 */
public class VideoClicks {
    private String clickThrough;
    private final List<String> clickTrackings = new ArrayList<>();

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    /**
     * The live list; click tracking URLs are added to it directly, since there is no setter.
     */
    public List<String> getClickTrackings() {
        return clickTrackings;
    }
}
