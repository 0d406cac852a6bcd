/*
 * Holds a request body: the app id and user token from BaseRequestBean, plus an int type, a map of
 * device strings and a package name, each set through a setter.
 */
package com.pelnefen.game.base.ad.bean;

import android.support.annotation.Keep;

import com.pelnefen.game.base.bean.BaseRequestBean;

import java.util.Map;

@Keep
public class MgcAdPolicyRequestBean extends BaseRequestBean {
    private int type;
    private Map<String, String> device;
    private String packagename;

    public void setType(int type) {
        this.type = type;
    }

    public void setDevice(Map<String, String> device) {
        this.device = device;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
}
