/*
 * A flat record of ad ids, the two ints ad_op and pt, a code, a pack string and game identifiers,
 * with public fields and no behaviour.
 */
package com.pelnefen.game.base.ad.bean;

import android.support.annotation.Keep;

@Keep
public class MgcAdDotRequestBean {
    public String ad_app_id;
    public String ad_postId;
    public int ad_op;
    public int pt;
    public String code;
    public String pack;
    public String gameid;
    public String gameagentid;
}
