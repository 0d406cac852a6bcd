package com.vallavan.lib.leto.interfaces;

public interface SessionStore {

    String getSessionId();
    void setSessionId(String sessionId);
    String getUserId();

    /**
     * Hands a call's result to the page, as setSessionId does.
     */
    void onResult(String result);

}
