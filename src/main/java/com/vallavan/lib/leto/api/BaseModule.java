package com.vallavan.lib.leto.api;

import android.content.Context;

/**
 * Another name of BaseApi, which holds the modules' members.
 */
public abstract class BaseModule extends BaseApi {
    /**
     * Subclasses taking only a Context are built through LetoActivity's (Context) constructor
     * fallback.
     */
    public BaseModule(Context context) {
        super(context);
    }
}
