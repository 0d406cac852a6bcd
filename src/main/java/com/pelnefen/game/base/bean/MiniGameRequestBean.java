/*
 * Holds a request body that adds an int type to the common app and user fields.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class MiniGameRequestBean extends BaseRequestBean {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
