/*
 * Sends three kinds of tracking events about cross-promoted games: a jump to another game, a
 * download click and a click on more games. Each method fills a JumpGameRequestBean with the ids
 * it has and turns it into JSON with Gson. It passes that JSON under the key "data" to
 * HttpUtil.buildRequestData, together with an endpoint from SdkApi, and sends the resulting GET
 * request through HttpUtil.sendRequest. Results are only logged, the response body on success and
 * the stack trace on failure, so callers get no outcome back.
 */
package com.pelnefen.game.base.jump;

import android.util.Log;

import com.google.gson.Gson;
import com.pelnefen.game.base.bean.JumpGameRequestBean;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK上报
 */
public class JumpGameReporter {
    /**
     * 跳转互推游戏打点
     * @param appFrom  来源游戏id
     * @param appTo    去到哪个游戏id
     * @param memId    用户Id
     * @param mobile   手机号
     */
    public static void reportJump(String appFrom, String appTo, String memId, String mobile) {
        // The outer catch covers only building and handing off the request. Failures reported to
        // the callback arrive later in onFailure and never reach this catch.
        try {
            JumpGameRequestBean jumpRequestBean = new JumpGameRequestBean();
            jumpRequestBean.setApp_from(appFrom);
            jumpRequestBean.setApp_to(appTo);
            jumpRequestBean.setMem_id(memId);
            jumpRequestBean.setMobile(mobile);
            // Only this method logs the request JSON. Gson serializes the bean a second time for
            // the URL on the next line.
            Log.d("jumpToGame request",new Gson().toJson(jumpRequestBean));
            Request request = new Request.Builder().get().url(HttpUtil.buildRequestData(SdkApi.getJumpDot(), "data", new Gson().toJson(jumpRequestBean))).build();
            HttpUtil.sendRequest(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body into memory and closes it. OkHttp calls
                    // onFailure only for I/O failures such as a lost connection, so a response
                    // with an error status still lands here.
                    Log.d("jumpToGame", "resp: "+response.body().string());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户点击下载打点
     * @param appFrom
     * @param appTo
     * @param memId 用户ID
     */
    public static void reportDownload(String appFrom, String appTo, String memId) {
        try {
            JumpGameRequestBean jumpRequestBean = new JumpGameRequestBean();
            jumpRequestBean.setApp_from(appFrom);
            jumpRequestBean.setApp_to(appTo);
            jumpRequestBean.setMem_id(memId);
            // Unlike reportJump, this method does not set the mobile number.
            Request request = new Request.Builder().get().url(HttpUtil.buildRequestData(SdkApi.getDownloadGameDot(), "data", new Gson().toJson(jumpRequestBean))).build();
            HttpUtil.sendRequest(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Logged under the same "jumpToGame" tag as the other two reports, so the log
                    // lines do not show which event produced them.
                    Log.d("jumpToGame", "resp: "+response.body().string());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看更多游戏打点
     * @param appFrom
     * @param memId
     */
    public static void reportMoreGameClick(String appFrom, String memId) {
        try {
            JumpGameRequestBean jumpRequestBean = new JumpGameRequestBean();
            // Only the source game and user id are set, since this event has no target game.
            jumpRequestBean.setApp_from(appFrom);
            jumpRequestBean.setMem_id(memId);
            Request request = new Request.Builder().get().url(HttpUtil.buildRequestData(SdkApi.getMoreGameClickDot(), "data", new Gson().toJson(jumpRequestBean))).build();
            HttpUtil.sendRequest(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d("jumpToGame", "resp: "+response.body().string());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
