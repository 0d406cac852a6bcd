/*
 * Holds a request body that adds a mobile number to the common app and user fields.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class SyncUserInfoRequestBean extends BaseRequestBean {
    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
