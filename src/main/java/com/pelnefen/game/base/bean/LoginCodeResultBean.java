/*
 * Holds a result made of a single code string, which is only read.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class LoginCodeResultBean {
    private String code;

    public String getCode() {
        return code;
    }
}
