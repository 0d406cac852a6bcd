/*
 * Builds a URL per game and key, and saves request data for them.
 */
package com.vallavan.lib.leto.interfaces;

public interface UrlBuilder {
    String buildUrl(String gameId, String key, String defaultVal, boolean isValueSet);
    void saveData(String gameId, String key, String requestData);
}
