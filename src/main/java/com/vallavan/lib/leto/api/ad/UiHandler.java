package com.vallavan.lib.leto.api.ad;

import android.os.Handler;

import com.vallavan.lib.leto.api.BaseApi;

/**
 * The main thread's handler, where the ad views are built and touched.
 */
public class UiHandler {

    /**
     * Returns BaseApi's one shared handler; no new handler is made per call.
     */
    public static Handler getHandler() {
        return BaseApi.HANDLER;
    }
}
