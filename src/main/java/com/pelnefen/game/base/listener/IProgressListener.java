package com.pelnefen.game.base.listener;

/**
 * Hears how far a transfer has got: progress in percent, bytes done and bytes in all.
 */
public interface IProgressListener {
    /**
     * progress is a percent, 0 to 100, though typed long like the byte counts.
     */
    void onProgressUpdate(long progress, long totalBytesWritten, long totalBytesExpectedToWrite);

    void abort();
}
