/*
 * Holds one agentgame string, public and also exposed through a getter and setter.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

/**
 * 验证码发送返回model
 */
@Keep
public class SmsSendResultBean {
	
    public String agentgame;

	public String getAgentgame() {
		return agentgame;
	}

	public void setAgentgame(String agentgame) {
		this.agentgame = agentgame;
	}
    
    
}
