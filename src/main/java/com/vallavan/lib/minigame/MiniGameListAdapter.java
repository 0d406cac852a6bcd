package com.vallavan.lib.minigame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelnefen.game.base.bean.MinigameResultBean;

/**
 * The game center's list for its RecyclerView. The rows (the banner, then one per category) are
 * MinigameAdapter's: this hands each one on.
 */
public class MiniGameListAdapter extends RecyclerView.Adapter<MiniGameListAdapter.RowHolder> {
    private final MinigameAdapter rows;

    public MiniGameListAdapter(Context context, MinigameResultBean bean, IGameSwitchListener switchListener) {
        // Built once from the bean; different data needs a new MiniGameListAdapter.
        rows = new MinigameAdapter(context, bean, switchListener);
    }

    public void setSourceInfo(String orientation, String appId, String pagePath) {
        rows.setSourceGame(orientation, appId, pagePath);
    }

    @Override
    public int getItemViewType(int position) {
        return rows.getItemViewType(position);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // MinigameAdapter's view type is the position of its first row of that type (0: the banner,
        // 1: the first category); onBindViewHolder then binds the row to its own position.
        View row = rows.getView(viewType, null, parent);
        // The row was built without a parent's layout params; these make it full width.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The view getView returns is ignored, so this relies on it refilling the holder's row in
        // place for this position.
        rows.getView(position, holder.itemView, (ViewGroup) holder.itemView.getParent());
    }

    @Override
    public int getItemCount() {
        return rows.getCount();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
