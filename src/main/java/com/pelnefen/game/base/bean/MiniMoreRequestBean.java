/*
 * Holds a request body with the ints type, type_id, page and offset on top of the common app and
 * user fields; each can only be set.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class MiniMoreRequestBean extends BaseRequestBean {
    private int type;
    private int type_id;
    private int page;
    private int offset;

    public void setType(int type) {
        this.type = type;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
