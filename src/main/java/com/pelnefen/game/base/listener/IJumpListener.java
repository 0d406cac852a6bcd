package com.pelnefen.game.base.listener;

/**
 * Hears how opening a game goes.
 */
public interface IJumpListener {
    void onDownloaded(String gameId);

    void onLaunched();

    /**
     * error tells whether the download or the unzip step failed.
     */
    void onError(JumpError error, String message);
}
