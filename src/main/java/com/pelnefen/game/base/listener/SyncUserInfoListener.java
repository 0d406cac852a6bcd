/*
 * Receives the result of a user-info sync: the login data, or a failure code and message.
 */
package com.pelnefen.game.base.listener;

import com.pelnefen.game.base.bean.LoginResultBean;

public interface SyncUserInfoListener {
    void onSuccess(LoginResultBean data);

    void onFail(String code, String msg);
}
