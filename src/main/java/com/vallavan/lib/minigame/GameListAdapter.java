/*
 * Binds a list of GameModel to a RecyclerView, using the grid's row layout and
 * GameGridAdapter.showGame. Each row has a remove button, shown only if a GameListAdapterListener
 * is set when the row binds; a tap reports the row's current position. The adapter never changes
 * games itself, so the listener has to update the list and notify the adapter.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.util.MResource;

import java.util.List;

/**
 * A list of games, each with its icon, its name and a play button; with a listener set, each row
 * also has a button that removes the game.
 */
public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameHolder> {
    private Context mContext;
    private List<GameModel> games;
    private IGameSwitchListener switchListener;
    private GameListAdapterListener listener;

    public interface GameListAdapterListener {
        void onGameRemoved(int position);
    }

    public GameListAdapter(Context context, List<GameModel> games, IGameSwitchListener switchListener) {
        this.mContext = context;
        this.games = games;
        this.switchListener = switchListener;
    }

    /**
     * Takes effect for rows bound afterwards; rows already on screen keep their button state until
     * they are rebound.
     */
    public void setListener(GameListAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public GameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = View.inflate(mContext, MResource.getIdByName(mContext, "R.layout.leto_minigame_item_game"), null);
        // Inflated with no parent, the row has no layout params, so it is given full width and its
        // own height here.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GameHolder(row);
    }

    @Override
    public void onBindViewHolder(final GameHolder holder, int position) {
        GameGridAdapter.showGame(mContext, holder.itemView, games.get(position), switchListener);
        View remove = holder.itemView.findViewById(MResource.getIdByName(mContext, "R.id.tv_remove"));
        remove.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position, not the bound one, stays right after rows above
                // it move; it is RecyclerView.NO_POSITION while layout is pending.
                listener.onGameRemoved(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return games == null ? 0 : games.size();
    }

    static class GameHolder extends RecyclerView.ViewHolder {
        GameHolder(View itemView) {
            super(itemView);
        }
    }
}
