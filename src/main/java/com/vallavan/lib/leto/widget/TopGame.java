package com.vallavan.lib.leto.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.request.GameListLoader;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.config.AppConfig;

import java.util.List;

/**
 * A view over the game screen that shows the first of the backend's top games; a tap opens it.
 */
public class TopGame extends TextView implements View.OnClickListener {
    public interface LoadListener {
        void onLoaded();
    }

    private final AppConfig appConfig;
    private GameModel game;

    public TopGame(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
        setOnClickListener(this);
    }

    /**
     * Loads the top games and shows the first; the listener hears when it is shown.
     */
    public void load(final LoadListener listener) {
        // Each call fetches again and may replace the game already shown.
        GameListLoader.fetchSingleTopGames(getContext(), appConfig.getAppId(), new GameListLoader.GameListCallback() {
            @Override
            public void onSuccess(List<GameModel> gameList) {
                // An empty list, like a failure, leaves the text unset and never calls the
                // listener.
                if (!gameList.isEmpty()) {
                    game = gameList.get(0);
                    setText(game.getName());
                    // The listener must be non-null; it is called only after the name is set.
                    listener.onLoaded();
                }
            }

            @Override
            public void onFail(String code, String msg) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps before a successful load do nothing.
        if (game != null) {
            Leto.getInstance().jumpGameWithGameInfo(getContext(), appConfig.getAppId(), String.valueOf(game.getId()), game, null);
        }
    }
}
