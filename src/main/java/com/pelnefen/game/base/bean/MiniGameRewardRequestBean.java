/*
 * Holds a request body that adds a mobile number, an int amount and a package name to the common
 * app and user fields; each can only be set.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class MiniGameRewardRequestBean extends BaseRequestBean {
    private String mobile;
    private int amount;
    private String packagename;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
}
