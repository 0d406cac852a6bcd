/*
 * Wraps a single list; getMediaFiles returns that list itself, so callers fill it in place.
 */
package com.vallavan.lib.leto.api.vast;

import java.util.ArrayList;
import java.util.List;

/**
 * A Linear's media files.
 */
public class MediaFiles {
    private final List<MediaFile> mediaFiles = new ArrayList<>();

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }
}
