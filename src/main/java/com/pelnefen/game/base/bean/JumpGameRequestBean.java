/*
 * Request bean that adds app_from, mem_id, app_to and mobile strings to what BaseRequestBean
 * holds. Each stays null until its setter runs, and nothing here checks their values.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class JumpGameRequestBean extends BaseRequestBean {
	private String app_from; //游戏appId
	private String mem_id;
	private String app_to; //要跳转到的游戏id
	private String mobile;
	
	public String getApp_from() {
		return app_from;
	}
	public void setApp_from(String app_from) {
		this.app_from = app_from;
	}
	public String getMem_id() {
		return mem_id;
	}
	public void setMem_id(String mem_id) {
		this.mem_id = mem_id;
	}
	public String getApp_to() {
		return app_to;
	}
	public void setApp_to(String app_to) {
		this.app_to = app_to;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
