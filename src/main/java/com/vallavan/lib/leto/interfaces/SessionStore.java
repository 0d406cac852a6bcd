package com.vallavan.lib.leto.interfaces;

public interface SessionStore {

    String getSessionId();
    void setSessionId(String sessionId);
    String getUserId();

}
