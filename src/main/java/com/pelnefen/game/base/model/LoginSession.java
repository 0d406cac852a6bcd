/*
 * Ties a mobile number and app id, both fixed at construction, to a user token that is assigned
 * afterwards.
 */
package com.pelnefen.game.base.model;

/**
 * <p>
 * Description: 登录会话 Model类
 * </p>
 * 
 */
public class LoginSession {

    private String userToken;
    private String mobile;
    private String appId; // APPId

    public String getMobile() {
        return mobile;
    }

    /**
     * <p>
     * Description: 构造方法
     * </p>
     * 
     */
    public LoginSession(String mobile, String appId) {
        this.mobile = mobile;
        this.appId = appId;
    }

    /**
     * Returns null until setUserToken has been called.
     */
    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getAppId() {
        return appId;
    }

}
