/*
 * Handles one named call with its data and answers through the callback.
 */
package com.vallavan.lib.leto.handler;

import com.vallavan.lib.leto.remote.ResultCallback;

public interface ApiHandler {
    void handle(String functionName, String data, ResultCallback resultCallback);
}
