/*
 * Names the two ways opening a game can fail: the download or the unzip.
 */
package com.pelnefen.game.base.listener;

public enum JumpError {
    DOWNLOAD_FAILED,
    UNZIP_FAILED
}
