package com.pelnefen.game.base.listener;

/**
 * Hears how a download goes: progress in percent with the time used so far, then the path of the
 * file or the error.
 */
public interface IDownloadListener {
    void onProgressUpdate(int progress, long timeUsed);

    void onComplete(String path);

    /**
     * error tells which step failed; message holds the detail.
     */
    void onError(JumpError error, String message);
}
