package com.vallavan.lib.leto.api;

import android.content.Context;

/**
 * Another name of BaseApi, which holds the modules' members.
 */
public abstract class ApiModule extends BaseApi {
    public ApiModule(Context context) {
        // BaseApi keeps this context in context, mContext and appContext alike.
        super(context);
    }
}
