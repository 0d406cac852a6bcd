/*
 * Adds a single game_id string to BaseRequestBean's fields; it stays null until setGame_id is
 * called.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
/**
 * 获取小游戏的信息
 */

public class MiniGameInfoRequestBean extends BaseRequestBean{
	
	private String game_id;

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}
	
	
}
