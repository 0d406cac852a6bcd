/*
 * Holds the app_id and user_token that every request bean extending it carries; Gson writes the
 * fields under these names.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class BaseRequestBean {
    private String app_id;
    private String user_token;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
}
