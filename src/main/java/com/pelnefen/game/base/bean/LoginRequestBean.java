/*
 * Holds a request body that adds mobile, username and password to the common app and user fields;
 * each field can only be set.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class LoginRequestBean extends BaseRequestBean {
    private String mobile;
    private String username;
    private String password;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
