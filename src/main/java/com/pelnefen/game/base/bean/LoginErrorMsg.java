/*
 * Pairs an error code with its message in two public, mutable strings.
 */
package com.pelnefen.game.base.bean;

/**
 * 登录失败的信息
 */
public class LoginErrorMsg {
   public String code;
   public String msg;
   public LoginErrorMsg (String code, String msg) {
	   this.code = code;
	   this.msg = msg;
   }
}
