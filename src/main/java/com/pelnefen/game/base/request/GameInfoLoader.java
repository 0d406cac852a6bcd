/*
 * Fetches one game's details from the server and hands them to a caller-supplied callback. The
 * request body carries the game id plus the app id read from the MGC_APPID meta-data value.
 * HttpParamsBuild wraps it, and RxVolley posts it to the game info endpoint. The decoding callback
 * then delivers either a GameModel or an error code and message.
 */
package com.pelnefen.game.base.request;

import android.content.Context;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.MiniGameInfoRequestBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.BaseAppUtil;

public class GameInfoLoader {

    /**
     * Receives the outcome of fetchGameInfo; onFail gets the server's error code, or "-1" for
     * failures raised on the client.
     */
    public interface GameInfoCallback {
        void onSuccess(GameModel gameInfo);

        void onFail(String code, String msg);
    }

    public static void fetchGameInfo(Context context, String gameId, GameInfoCallback callback) {
        try {
            MiniGameInfoRequestBean body = new MiniGameInfoRequestBean();
            body.setApp_id(BaseAppUtil.getMetaStringValue(context, "MGC_APPID"));
            body.setGame_id(gameId);
            HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(body));
            HttpCallbackDecode<GameModel> httpDecode = new HttpCallbackDecode<GameModel>(context, params.getAuthkey()) {
                @Override
                public void onDataSuccess(GameModel data) {
                    handleSuccess(data);
                }

                public void handleSuccess(GameModel data) {
                    // A null decoded payload is reported as a failure with code "-1" and the
                    // requested gameId in the message, so the caller still gets an answer when the
                    // server returns no data.
                    if (data != null) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail("-1", "获取游戏信息失败, gameId=" + gameId);
                        }
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    if (callback != null) {
                        callback.onFail(errorNo, strMsg);
                    }
                }

                @Override
                public void onFinish() {
                }
            };

            // The request runs without a toast or loading dialog; errors reach the caller only
            // through the callback.
            httpDecode.setShowToast(false);
            httpDecode.setLoadingCancel(false);
            httpDecode.setShowLoading(false);
            httpDecode.setLoadMsg("获取数据...");

            RxVolley.post(SdkApi.getGameInfo(), params.getHttpParams(), httpDecode);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail("-1", e.getMessage());
            }
        }
    }

}
