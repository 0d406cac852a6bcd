package com.vallavan.lib.leto.remote;

import org.json.JSONObject;

/**
 * Hears a host function's result: status 0 ok, 1 fail, 2 no such function; data may be null.
 */
public interface ResultCallback {
    void onResult(int status, JSONObject data);
}
