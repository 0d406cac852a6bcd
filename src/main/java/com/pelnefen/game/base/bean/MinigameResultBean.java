/*
 * Holds a result of banner models and game groups; setGames replaces the game groups, while the
 * banners can only be read.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class MinigameResultBean {
    private List<BannerModel> banners;
    private List<GameTypeModel> games;

    public List<BannerModel> getBanners() {
        return banners;
    }

    public List<GameTypeModel> getGames() {
        return games;
    }

    public void setGames(List<GameTypeModel> games) {
        this.games = games;
    }
}
