/*
 * Holds the tracking entries in one list, reachable directly or through getTrackingEvents.
 */
package com.vallavan.lib.leto.api.vast;

import java.util.ArrayList;
import java.util.List;

public class TrackingEvents {
    public List<Tracking> trackings = new ArrayList<>();

    public List<Tracking> getTrackingEvents() {
        return trackings;
    }
}
