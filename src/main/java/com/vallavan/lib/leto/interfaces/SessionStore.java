package com.vallavan.lib.leto.interfaces;

public interface SessionStore {

    String getCallbackId();
    String getUserId();

    /**
     * Hands a call's result to the page.
     */
    void onResult(String result);

}
