/*
 * Handles navigation away from the running game: opening another game by app id, returning to the
 * app recorded as the launch source through a VIEW intent, and opening the game center. Opening by
 * id is asynchronous. openMiniProgram fetches the game info, and if that request fails,
 * launchRandomGame fetches the recommended list, picks one entry at random and tries once more
 * with the fallback disabled. That chain makes at most two info requests. Its result reaches the
 * store from inside those callbacks, not when navigateToMiniProgram returns.
 */
package com.vallavan.lib.leto.api.button;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallavan.lib.leto.GameLoader;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.ApiModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.util.FloatViewHelper;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.request.GameInfoLoader;
import com.pelnefen.game.base.request.GameListLoader;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {
        "navigateToMiniProgram",
        "navigateBackMiniProgram",
        "navigateToMoreMiniProgram"
})
public class MiniProgramModule extends ApiModule {
    private AppConfig appConfig;

    public MiniProgramModule(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
    }

    /**
     * 跳转到另一小游戏
     */
    public void navigateToMiniProgram(String event, String param, SessionStore store) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String appId = jsonObject.optString("appId");

            try {
                // true enables the single random-game fallback if the info request fails.
                openMiniProgram(appId, event, store, true);
            } catch (ActivityNotFoundException e) {
                store.onResult(buildResult(event, 1, null));
            }
        } catch (JSONException e) {
            store.onResult(buildResult(event, 1, null));
        }

    }

    /**
     * 小游戏返回游戏盒子游戏（非 this.appConfig.getAppId())
     */
    public void navigateBackMiniProgram(String event, String param, SessionStore store) {
        String srcAppId = this.appConfig.getSrcAppId();
        // With no source app there is nowhere to return to, so this replies with status 2 and an
        // errMsg instead of the generic status 1.
        if (TextUtils.isEmpty(srcAppId)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("errMsg", "No back entry mini app");
            } catch (JSONException e) {
            }
            store.onResult(buildResult(event, 2, obj));
            return;
        }

        String srcAppPath = this.appConfig.getSrcAppPath();
        boolean isInGameBox = FloatViewHelper.isInGameBox(context);
        try {
            String appPath;
            // The Leto form puts the source id into the scheme name, while the other form puts it
            // in the path ahead of srcAppPath.
            if (this.appConfig.isLetoScheme()) {
                appPath = String.format("leto.%s://mgc.com/%s", srcAppId,srcAppPath);
            } else {
                appPath = String.format("mgc.game.box://mgc.com/%s/%s", srcAppId, srcAppPath);
            }
            // In the extras, app_id names the source app being opened, while src_app_id and
            // src_app_path describe the current game and its current page; both button-position
            // extras take the same getGameType value.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(appPath));
            intent.putExtra("app_id", srcAppId);
            intent.putExtra("src_app_id", this.appConfig.getAppId());
            intent.putExtra("src_in_game_box", isInGameBox);
            intent.putExtra("src_app_path", this.appConfig.getMainInfo().getCurrentPage().getPagePath());
            intent.putExtra("user_id", this.appConfig.getUserId());
            intent.putExtra("app_path", srcAppPath);
            intent.putExtra("show_kp", false);
            intent.putExtra("more_btn_pos", this.appConfig.getGameType());
            intent.putExtra("src_more_btn_pos", this.appConfig.getGameType());
            // NEW_TASK lets startActivity work even when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            store.onResult(buildResult(event, 0, null));
        } catch (ActivityNotFoundException e) {
            store.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    /**
     * 打开游戏中心
     */
    public void navigateToMoreMiniProgram(String event, String param, SessionStore store) {
        try {

            // The game center is opened with this game's orientation, id and launch URL; only
            // ActivityNotFoundException is turned into status 1.
            Leto.getInstance().startGameCenter(context, appConfig.getDeviceOrientation(), appConfig.getAppId(),appConfig.getLaunchUrl());
            store.onResult(buildResult(event, 0, null));
        } catch (ActivityNotFoundException e) {
            store.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    // useRandomAppIfAbsent is true only on the first attempt; launchRandomGame passes false, so a
    // second failure ends with status 1 instead of fetching again.
    private void openMiniProgram(String appId, String event, SessionStore store, boolean useRandomAppIfAbsent) {
        GameInfoLoader.fetchGameInfo(context, appId, new GameInfoLoader.GameInfoCallback() {
            @Override
            public void onSuccess(GameModel game) {
                // A success that carries a null game counts as failure and does not trigger the
                // random fallback.
                if (game != null) {
                    prepareGame(game);
                    // Status 0 is sent as soon as prepareGame returns.
                    invokeCallback(store, event, 0, null);
                } else {
                    invokeCallback(store, event, 1, null);
                }
            }
            @Override
            public void onFail(String code, String message) {
                if (useRandomAppIfAbsent) {
                    launchRandomGame(event, store);
                }else{
                    invokeCallback(store, event, 1, null);
                }
            }
        });
    }

    private void launchRandomGame(String event, SessionStore store){
        GameListLoader.fetchGuessYouLike(context, appConfig.getAppId(), new GameListLoader.GameListCallback() {
            @Override
            public void onSuccess(List<GameModel> list) {
                // An empty recommendation list ends the chain with status 1.
                if(list.isEmpty()){
                    invokeCallback(store, event, 1, null);
                }else{
                    // nextInt(size) picks an index from 0 to size-1, for example 0, 1 or 2 for
                    // three games.
                    GameModel model = list.get(new Random().nextInt(list.size()));
                    openMiniProgram(String.valueOf(model.getId()), event, store, false);
                }
            }

            @Override
            public void onFail(String code, String message) {
                invokeCallback(store, event, 1, null);
            }
        });
    }

    public void prepareGame(GameModel model) {
        // Hands the fetched model to GameLoader together with this app's id and launch URL.
        GameLoader.prepareGame(context, appConfig.getAppId(), appConfig.getLaunchUrl(), model, null);
    }
}
