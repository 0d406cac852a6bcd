package com.vallavan.lib.leto.interfaces;

public interface SessionStore {

    String getCallbackId();
    void setResult(String result);
    String getUserId();

    /**
     * Hands a call's result to the page, as setResult does.
     */
    void onResult(String result);

}
