/*
 * One VAST Tracking element: its event and offset attributes plus the element's text as value.
 */
package com.vallavan.lib.leto.api.vast;

import com.google.gson.annotations.SerializedName;

public class Tracking {
    @SerializedName("$")
    public String value;
    @SerializedName("@event")
    public String event;
    @SerializedName("@offset")
    public String offset;

    public Tracking() {
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getEvent() {
        return this.event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }
}
