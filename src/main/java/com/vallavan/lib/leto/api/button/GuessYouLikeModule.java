/*
 * Shows a horizontal strip of recommended games pinned to the bottom of the LetoActivity window,
 * and opens a game when an entry is tapped. createGuessYouLike only builds the strip, which starts
 * hidden. show sets the visible flag and, once the AppConfig has loaded, fetches the list; the
 * fetch callback reveals the strip and installs a fresh adapter. The module registers as a config
 * listener, so a show that arrives before the config loads is completed later by onConfigChanged.
 * hide and destroy clear the flag, so a fetch that finishes afterwards leaves the strip hidden.
 */
package com.vallavan.lib.leto.api.button;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.ApiModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.config.ConfigListener;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.main.LetoActivity;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.request.GameListLoader;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.RoundedImageView;
import com.pelnefen.game.base.view.recycleview.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

@ApiMethod(value = {
        "createGuessYouLike",
        "GuessYouLike_show",
        "GuessYouLike_hide",
        "GuessYouLike_destroy"
})
public class GuessYouLikeModule extends ApiModule implements ConfigListener {
    private AppConfig appConfig;

    View layoutView;
    RecyclerView recyclerView;
    // Records the latest show, hide or destroy request; the view itself only turns VISIBLE once a
    // fetch succeeds while this is true.
    boolean visible = false;
    // Replaced outright by the loader's list while empty, and refilled in place once it holds
    // entries.
    List<GameModel> games = new ArrayList<>();
    GameAdapter adapter;

    public GuessYouLikeModule(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
        // Registering here lets onConfigChanged carry out a pending show once the config finishes
        // loading.
        this.appConfig.addListener(this);
    }

    public void createGuessYouLike(String event, String param, SessionStore store) {
        try {
            buildLayout();
            store.onResult(buildResult(event, 0, null));
        } catch (Throwable e) {
            store.onResult(buildResult(event, 1, null));
        }
    }

    public void destroy(String event, String param, SessionStore store) {
        // When nothing has been built, this only clears the flag and still reports success.
        if (layoutView != null) {
            ViewGroup vg = (ViewGroup) layoutView.getParent();
            vg.removeView(layoutView);
            layoutView = null;
        }
        visible = false;
        store.onResult(buildResult(event, 0, null));
    }

    public void hide(String event, String param, SessionStore store) {
        visible = false;
        if (layoutView != null) {
            layoutView.setVisibility(View.GONE);
        }
        store.onResult(buildResult(event, 0, null));
    }

    public void show(String event, String param, SessionStore store) {
        visible = true;
        // visible is always true at this point, so only the loaded check decides; before loading,
        // onConfigChanged performs the fetch instead.
        if (visible && appConfig.isLoaded()) {
            loadGames();
        }
        store.onResult(buildResult(event, 0, null));
    }

    private void buildLayout() {
        // Building only once keeps repeated create or config-change calls from adding a second
        // strip to the decor view.
        if (layoutView == null) {
            ViewGroup rootView = (ViewGroup) ((LetoActivity) context).getWindow().getDecorView();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Bottom-centred and full width, less a 10 dp margin on each side.
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.leftMargin = DensityUtil.dip2px(context, 10);
            layoutParams.rightMargin = DensityUtil.dip2px(context, 10);
            layoutView = View.inflate(context, MResource.getIdByName(context, "R.layout.leto_game_layout_guess_you_like"), null);
            recyclerView = (RecyclerView) layoutView.findViewById(MResource.getIdByName(context, "R.id.recyclerView"));

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(context, 5), ColorUtil.parseColor("#ffffffff"), 0));
            // Starts GONE so that nothing appears until a fetch succeeds while visible is set.
            layoutView.setVisibility(View.GONE);
            // The orientation is set after construction, so the items scroll horizontally.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            rootView.addView(layoutView, layoutParams);

        }
    }

    private void loadGames() {
        GameListLoader.fetchGuessYouLike(context, appConfig.getAppId(), new GameListLoader.GameListCallback() {
            @Override
            public void onSuccess(List<GameModel> list) {

                // With earlier results present, the existing list object is cleared and refilled;
                // on the first result the field simply takes the loader's list.
                if (games != null && games.size() > 0) {
                    games.clear();
                    games.addAll(list);
                } else {
                    games = list;
                }
                // A hide or destroy issued while the request was in flight leaves visible false,
                // so the strip is not revealed.
                if (layoutView != null && visible) {
                    layoutView.setVisibility(View.VISIBLE);
                }
                // A new adapter is created on every success rather than notifying the old one; it
                // reads the same games list.
                refreshAdapter();
            }

            @Override
            public void onFail(String code, String message) {

            }
        });

    }

    private void refreshAdapter() {
        adapter = new GameAdapter(context, games);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onConfigChanged() {
        // Same gate as show; buildLayout also runs here, so a show issued before create still gets
        // a strip.
        if (visible && appConfig.isLoaded()) {
            buildLayout();
            loadGames();
        }
    }

    private class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {
        List<GameModel> games;
        public Context context;

        public GameAdapter(Context context, List<GameModel> games) {
            this.games = games;
            this.context = context;
        }

        @Override
        public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = View.inflate(context, MResource.getIdByName(context, "R.layout.leto_game_item_guess_you_like_game"), null);
            GameViewHolder gameViewHolder = new GameViewHolder(root);
            return gameViewHolder;
        }

        @Override
        public void onBindViewHolder(GameViewHolder holder, int position) {
            GameModel model = games.get(position);
            holder.nameView.setText(model.getName());
            Glide.with(context).load(model.getIcon()).into(holder.iconView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the model bound at this position, so a tap opens that
                    // game, passing it along with this app's id.
                    Leto.getInstance().jumpGameWithGameInfo(context, appConfig.getAppId(), String.valueOf(model.getId()), model, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return games == null ? 0 : games.size();
        }

        class GameViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView nameView;
            RoundedImageView iconView;

            public GameViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                nameView = (TextView) itemView.findViewById(MResource.getIdByName(context, "R.id.tv_game_name"));
                iconView = (RoundedImageView) itemView.findViewById(MResource.getIdByName(context, "R.id.iv_game_icon"));
            }
        }
    }
}
