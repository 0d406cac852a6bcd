package com.pelnefen.game.base.bean;

/**
 * A saved account, as UserLoginStore reads it back: empty fields when none is saved.
 */
public class UserInfo {
    /**
     * password may hold a token: MobileLoginHelper saves user_token in its place.
     */
    public String username;
    public String password;
}
