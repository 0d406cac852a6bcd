package com.vallavan.lib.leto.api.vast;

import java.util.ArrayList;
import java.util.List;

/**
 * A Linear's media files; the parser and the player read the one list by two names.
 */
public class MediaFiles {
    private final List<MediaFile> mediaFiles = new ArrayList<>();

    public List<MediaFile> getMediaFileList() {
        return mediaFiles;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }
}
