/*
 * Holds a named group of games with an id, a count, a compact string and its game list. The name,
 * compact and list can be replaced through setters, while id and count are only read. No getter
 * exists for compact.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class GameTypeModel {
    private String id;
    private String name;
    private int count;
    private String compact;
    private List<GameModel> gameList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCompact(String compact) {
        this.compact = compact;
    }

    public List<GameModel> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameModel> gameList) {
        this.gameList = gameList;
    }
}
