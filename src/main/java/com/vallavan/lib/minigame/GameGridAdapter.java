/*
 * Adapts a list of GameModel to a grid, with one leto_minigame_item_game row per game. getView
 * reuses recycled rows and fills them through the static showGame, which sets name and icon via
 * showName and then binds the row's ProgressView to the game and listener. Both helpers are
 * package-visible: GameListAdapter binds its rows with showGame, and GameMoreAdapter fills its own
 * layout with showName.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vallavan.lib.minigame.view.ProgressView;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.util.MResource;

import java.util.List;

/**
 * The games of one category in the game center's grid: each with its icon, its name and a play
 * button.
 */
public class GameGridAdapter extends BaseAdapter {
    /**
     * Protected so GameMoreAdapter's getView works on the same context, list and listener.
     */
    protected Context mContext;
    protected List<GameModel> games;
    protected IGameSwitchListener switchListener;

    public GameGridAdapter(Context context, List<GameModel> games, IGameSwitchListener switchListener) {
        this.mContext = context;
        this.games = games;
        this.switchListener = switchListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no rows and getItem never sees it.
        return games == null ? 0 : games.size();
    }

    @Override
    public GameModel getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; a recycled one keeps its views and is refilled for the new
        // position.
        if (convertView == null) {
            convertView = View.inflate(mContext, MResource.getIdByName(mContext, "R.layout.leto_minigame_item_game"), null);
        }
        showGame(mContext, convertView, getItem(position), switchListener);
        return convertView;
    }

    /**
     * Shows the game's icon and name in a row of leto_minigame_item_game, and shows its play
     * button, which opens the game through the listener.
     */
    static void showGame(Context context, View row, GameModel game, IGameSwitchListener listener) {
        showName(context, row, game);
        ProgressView play = row.findViewById(MResource.getIdByName(context, "R.id.progressView"));
        play.setGameBean(game);
        play.setGameSwitchListener(listener);
        play.setVisibility(View.VISIBLE);
    }

    static void showName(Context context, View row, GameModel game) {
        ((TextView) row.findViewById(MResource.getIdByName(context, "R.id.tv_game_name"))).setText(game.getName());
        // Glide replaces any load still pending on a recycled ImageView, so an old game's icon
        // does not land on the new row.
        Glide.with(context).load(game.getIcon())
                .into((ImageView) row.findViewById(MResource.getIdByName(context, "R.id.iv_game_icon")));
    }
}
