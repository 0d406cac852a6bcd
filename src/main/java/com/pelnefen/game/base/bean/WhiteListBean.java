package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

/**
 * The channel blacklist that blacklist/index answers, cached by GameUtil under WHITE_LIST.
 */
@Keep
public class WhiteListBean {
}
