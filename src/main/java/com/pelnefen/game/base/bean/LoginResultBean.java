/*
 * Holds a read-only login result: the member id, mobile, user token, nickname, portrait and
 * agentgame, all as strings. MobileLoginHelper keeps it through LoginControl and saves the mobile,
 * with the token as password.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class LoginResultBean {
    private String mem_id;
    private String mobile;
    private String user_token;
    private String nickname;
    private String portrait;
    private String agentgame;

    public String getMem_id() {
        return mem_id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getAgentgame() {
        return agentgame;
    }
}
