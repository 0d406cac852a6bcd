package com.vallavan.lib.leto;

import android.content.Context;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.jump.JumpGameReporter;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.util.GameUtil;
import com.vallavan.lib.leto.config.AppOptions;
import com.vallavan.lib.minigame.MiniGameActivity;
import com.vallavan.lib.minigame.reserved.GameListRefreshEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The SDK's entry for opening games.
 */
public class Leto {
    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static final Leto instance = new Leto();
    public static boolean isAdEnabled = true;
    private AppOptions appOptions;

    public static Leto getInstance() {
        return instance;
    }

    /**
     * The host app's options; their RemoteConfig answers the calls of a game that no API module
     * holds.
     */
    public void setAppOptions(AppOptions options) {
        appOptions = options;
    }

    public AppOptions getAppOptions() {
        return appOptions;
    }

    /**
     * Records the game among the user's played games, tells open game lists to refresh, reports
     * the jump, then opens the game. The listener may be null.
     */
    public void jumpGameWithGameInfo(Context context, String srcAppId, String gameId, GameModel game, IJumpListener listener) {
        // The record, the refresh event and the report all happen before the game is prepared, so
        // they take place even when the download later fails.
        String userId = LoginControl.getUserId(context);
        GameUtil.saveGameRecord(context, userId, GameUtil.USER_GAME_TYPE_PLAY, game);
        EventBus.getDefault().post(new GameListRefreshEvent());
        JumpGameReporter.reportJump(srcAppId, gameId, LoginControl.getMemId(), userId);
        // The game opened comes from game's id; gameId is used only in the report. No source path
        // is passed.
        GameLoader.prepareGame(context, srcAppId, null, game, listener);
    }

    /**
     * Opens the game center.
     */
    public void startGameCenter(Context context, String orientation, String srcAppId, String srcAppPath) {
        MiniGameActivity.start(context, orientation, srcAppId, srcAppPath);
    }
}
