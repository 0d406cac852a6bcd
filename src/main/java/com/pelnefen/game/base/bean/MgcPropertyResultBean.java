/*
 * Holds a read-only result; getTtProperty returns the tt_property field.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class MgcPropertyResultBean {
    private String tt_property;

    public String getTtProperty() {
        return tt_property;
    }
}
