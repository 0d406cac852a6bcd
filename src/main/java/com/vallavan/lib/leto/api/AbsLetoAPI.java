package com.vallavan.lib.leto.api;

import android.content.Context;

/**
 * Another name of BaseApi, which holds the modules' members.
 */
public abstract class AbsLetoAPI extends BaseApi {
    public AbsLetoAPI(Context context) {
        // BaseApi keeps this context in context, mContext and appContext alike.
        super(context);
    }
}
