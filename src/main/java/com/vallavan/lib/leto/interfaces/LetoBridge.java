/*
 * Stores sessions and integer values per game id and key, can check whether a key is present, and
 * can be cleared.
 */
package com.vallavan.lib.leto.interfaces;

public interface LetoBridge {

    void setSession(String gameId, String sessionId, SessionStore sessionStore);
    void setSession(String gameId, SessionStore sessionStore);
    void setValue(String gameId, String key, int value);
    void setValues(String gameId, String key, int[] values);
    void clear();

    boolean contains(String gameId, String key);
}
