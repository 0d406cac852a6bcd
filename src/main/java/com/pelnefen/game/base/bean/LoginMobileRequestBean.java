/*
 * Holds the phone-login request fields mobile, mgc_mobile and smscode on top of the common fields.
 * MobileLoginHelper sets mobile and smscode, while SmsCodeHelper sets only mobile.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class LoginMobileRequestBean extends BaseRequestBean {
    private String mobile;
    private String mgc_mobile;
    private String smscode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMgc_mobile(String mgc_mobile) {
        this.mgc_mobile = mgc_mobile;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }
}
