/*
 * One media file of a VAST ad. The file's URL goes into the public value field through setUrl, and
 * its attributes are kept as raw strings: a bitrate of 500 stays the text "500".
 */
package com.vallavan.lib.leto.api.vast;

/**
 * One MediaFile: its attributes, and its URL in value.
 */
public class MediaFile {
    /**
     * The only field readable from outside; the private attributes have setters only.
     */
    public String value;
    private String bitrate;
    private String delivery;
    private String height;
    private String id;
    private String type;
    private String width;

    public void setUrl(String url) {
        this.value = url;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
