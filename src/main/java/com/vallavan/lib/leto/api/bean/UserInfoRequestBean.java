/*
 * Adds a code and an mgc_mobile value to BaseRequestBean's fields. Both are set through setters
 * only, and @Keep keeps them from shrinking.
 */
package com.vallavan.lib.leto.api.bean;

import android.support.annotation.Keep;

import com.pelnefen.game.base.bean.BaseRequestBean;

@Keep
public class UserInfoRequestBean extends BaseRequestBean {
    private String code;
    private String mgc_mobile;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMgc_mobile(String mgc_mobile) {
        this.mgc_mobile = mgc_mobile;
    }
}
