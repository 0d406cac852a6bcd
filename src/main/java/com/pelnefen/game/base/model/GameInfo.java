/*
 * Describes one game as a GameModel: game id and app id come from the constructor, while name,
 * icon URL and download URL are filled in later through setters.
 */
package com.pelnefen.game.base.model;

import com.pelnefen.game.base.bean.GameModel;

public class GameInfo extends GameModel {

    // 游戏名
    private String gameName;
    // 游戏图标URL
    private String iconUrl;
    // 游戏下载地址
    private String downloadUrl;
    private String gameId;
    private String appId;

    /**
     * Returns the app id passed to the constructor unless setAppId has replaced it; callers that
     * see only a GameModel get this value.
     */
    @Override
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGameId() {
        return gameId;
    }

    public GameInfo(String gameId, String appId) {
        super();
        this.gameId = gameId;
        this.appId = appId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String gameIconUrl) {
        this.iconUrl = gameIconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

}
