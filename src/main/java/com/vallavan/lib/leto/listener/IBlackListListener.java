package com.vallavan.lib.leto.listener;

/**
 * Hears whether a channel is blocked where the user is now, or why that could not be told.
 */
public interface IBlackListListener {
    void inBlackList(boolean blocked);

    /**
     * Heard instead of inBlackList when the answer could not be had.
     */
    void onFail(String code, String msg);
}
