/*
 * Holds a game's display details (title, summary, icon URL) together with the game name and app id
 * it was created with, as a GameModel subtype.
 */
package com.pelnefen.game.base.model;

import com.pelnefen.game.base.bean.GameModel;

public class AppSummary extends GameModel {

    /**
     * 游戏名
     */
    private String title;
    /**
     * 简介
     */
    private String summary;
    /**
     * icon URL
     */
    private String iconUrl;
    /**
     * 游戏Name
     */
    private String gameName;
    /**
     * APPId
     */
    private String appId;

    /**
     * Overrides the GameModel accessor, so code holding only a GameModel reads the app id stored
     * here, including any value later replaced through setAppId.
     */
    @Override
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public AppSummary(String gameName, String appId) {
        this.gameName = gameName;
        this.appId = appId;
    }

}
