package com.vallavan.lib.leto.api;

import android.content.Context;

/**
 * Another name of BaseApi, which holds the modules' members.
 */
public abstract class AbsModule extends BaseApi {
    public AbsModule(Context context) {
        // BaseApi keeps this context in context, mContext and appContext alike.
        super(context);
    }
}
