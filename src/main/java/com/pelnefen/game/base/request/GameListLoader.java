/*
 * Loads two server-side game lists, guess-you-like and single-top, for a given app id and passes
 * them to a caller callback. Both methods follow the same path. The app id goes into the request
 * bean, HttpParamsBuild wraps the JSON, RxVolley posts it, and the decoding callback delivers a
 * List of GameModel or an error. The two methods differ only in the endpoint URL.
 */
package com.pelnefen.game.base.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.MiniGameInfoRequestBean;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;

import java.util.List;

public class GameListLoader {

    /**
     * Receives either the game list or an error code and message; code "-1" marks failures raised
     * on the client.
     */
    public interface GameListCallback {
        void onSuccess(List<GameModel> gameList);

        void onFail(String code, String msg);
    }

    public static void fetchGuessYouLike(Context context, String appid, GameListCallback callback) {
        try {
            MiniGameInfoRequestBean body = new MiniGameInfoRequestBean();
            // The appid argument is sent in the game_id field of the request, not in app_id.
            body.setGame_id(appid);
            HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(body));
            HttpCallbackDecode<List<GameModel>> httpDecode = new HttpCallbackDecode<List<GameModel>>(context, params.getAuthkey()) {
                @Override
                public void onDataSuccess(List<GameModel> data) {
                    handleResult(data);
                }

                public void handleResult(List<GameModel> baseInfoList) {
                    // When the decoded list is null, neither onSuccess nor onFail is called.
                    if (baseInfoList != null) {
                        try {
                            // Round-trips the list through Gson with a TypeToken, so each element
                            // comes out as a GameModel built from the JSON. If Gson throws, the
                            // caller gets onFail with "-1" and a data-error message instead.
                            String json = new Gson().toJson(baseInfoList);
                            List<GameModel> gameList = new Gson().fromJson(json, new TypeToken<List<GameModel>>() {
                            }.getType());
                            if (callback != null) {
                                callback.onSuccess(gameList);
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onFail("-1", "数据异常");
                            }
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

            // The request runs without a toast or loading dialog; the outcome reaches the caller
            // only through the callback.
            httpDecode.setShowToast(false);
            httpDecode.setLoadingCancel(false);
            httpDecode.setShowLoading(false);
            httpDecode.setLoadMsg("获取数据...");
            RxVolley.post(SdkApi.getGameOnGuessYouLike(), params.getHttpParams(), httpDecode);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail("-1", e.getMessage());
            }
        }
    }

    /**
     * Same flow as fetchGuessYouLike, including the null-list case and the Gson round trip, but
     * posted to the single-top endpoint.
     */
    public static void fetchSingleTopGames(Context context, String appid, GameListCallback callback) {
        try {
            MiniGameInfoRequestBean body = new MiniGameInfoRequestBean();
            body.setGame_id(appid);
            HttpParamsBuild params = new HttpParamsBuild(new Gson().toJson(body));
            HttpCallbackDecode<List<GameModel>> httpDecode = new HttpCallbackDecode<List<GameModel>>(context, params.getAuthkey()) {
                @Override
                public void onDataSuccess(List<GameModel> data) {
                    handleResult(data);
                }

                public void handleResult(List<GameModel> baseInfoList) {
                    // As above, a null list calls neither callback method.
                    if (baseInfoList != null) {
                        try {
                            String json = new Gson().toJson(baseInfoList);
                            List<GameModel> gameList = new Gson().fromJson(json, new TypeToken<List<GameModel>>() {
                            }.getType());
                            if (callback != null) {
                                callback.onSuccess(gameList);
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onFail("-1", "数据异常");
                            }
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
            httpDecode.setShowToast(false);
            httpDecode.setLoadingCancel(false);
            httpDecode.setShowLoading(false);
            httpDecode.setLoadMsg("获取数据...");
            RxVolley.post(SdkApi.getGameOnSingleTop(), params.getHttpParams(), httpDecode);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail("-1", e.getMessage());
            }
        }
    }

}
