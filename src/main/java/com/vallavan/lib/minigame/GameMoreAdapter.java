/*
 * Reuses GameGridAdapter's list, count and items, but overrides getView to fill the
 * leto_minigame_item_game_more row. That row gets name and icon through showName, the play count,
 * and a ProgressButton bound to the game and listener in place of the grid's ProgressView.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallavan.lib.minigame.view.ProgressButton;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.util.MResource;

import java.util.List;

/**
 * The games of one category in MiniMoreActivity's list: each with its icon, its name, how many
 * play it and a play button.
 */
public class GameMoreAdapter extends GameGridAdapter {

    public GameMoreAdapter(Context context, List<GameModel> games, IGameSwitchListener switchListener) {
        super(context, games, switchListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, MResource.getIdByName(mContext, "R.layout.leto_minigame_item_game_more"), null);
        }
        GameModel game = getItem(position);
        // After name and icon, the play count is shown with a fixed suffix, so a play_num of 25
        // shows as 25 followed by that suffix.
        showName(mContext, convertView, game);
        ((TextView) convertView.findViewById(MResource.getIdByName(mContext, "R.id.tv_play_num"))).setText(game.getPlay_num() + "人在玩");
        ProgressButton play = convertView.findViewById(MResource.getIdByName(mContext, "R.id.progressButton"));
        play.setGameBean(game);
        play.setGameSwitchListener(switchListener);
        return convertView;
    }
}
