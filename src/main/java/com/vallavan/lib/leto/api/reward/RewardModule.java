/*
 * Handles reward calls from the hosted script side. getGameReward submits a reward amount to the
 * platform over HTTP and shows a reward toast when the call succeeds, while showRewardToast
 * displays a toast from data the caller supplies. getGameReward reads the user id and token from
 * LoginControl and serializes them to JSON with the app id, amount and package name. It sends that
 * JSON as the "data" parameter of a GET request built by HttpUtil. The result reaches the
 * SessionStore through invokeCallback, and each error path carries an object with errCode and
 * errMsg.
 */
package com.vallavan.lib.leto.api.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.BaseModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.trace.LetoLog;
import com.vallavan.lib.leto.widget.RewardToast;
import com.pelnefen.game.base.bean.MiniGameRewardRequestBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(names = {"getGameReward", "showRewardToast"})
public class RewardModule extends BaseModule {

    private String tempDir;
    private AppConfig appInfo;

    public RewardModule(Context context, AppConfig appInfo) {
        super(context);
        this.appInfo = appInfo;
        this.tempDir = appInfo.getTempDir(context);
    }

    /**
     * 提交奖励金币数给平台
     */
    public void getGameReward(String event, String obj, final SessionStore sm){
        String gameRewardUrl = SdkApi.getGameReward();

        try {
            JSONObject obj_j = new JSONObject(obj);

            // A missing amount fails at once with code 1 and errCode "1101", before any request is
            // sent. An amount that is present but not numeric becomes 0 through optInt.
            if (!obj_j.has("amount")){
                JSONObject errObj = new JSONObject();
                errObj.put("errCode", "1101");
                errObj.put("errMsg", "the amount is must");
                invokeCallback(sm, event, 1, errObj);
                return;
            }

            // Declared final so the response callback can put it into the toast.
            final int amount = obj_j.optInt("amount");
            //收集请求数据
            String mobile = LoginControl.getUserId(context);
            MiniGameRewardRequestBean miniGameRewardRequestBean = new MiniGameRewardRequestBean();
            miniGameRewardRequestBean.setApp_id(appInfo.getAppId());
            miniGameRewardRequestBean.setMobile(mobile);
            miniGameRewardRequestBean.setAmount(amount);
            miniGameRewardRequestBean.setPackagename(context.getPackageName());
            miniGameRewardRequestBean.setUser_token(LoginControl.getUserToken(context));

            // Gson turns the bean into JSON, and buildRequestData places it under the "data" key
            // of the GET URL.
            String jsonString = new Gson().toJson(miniGameRewardRequestBean);

            Log.d("RewardModule", "login req");
            Request.Builder builder = new Request.Builder()
                    .get();
            HttpUtil.sendRequest(
                    builder.url(HttpUtil.buildRequestData(gameRewardUrl, "data", jsonString)).build(), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // On a network failure the error object has errCode "-1" and is
                            // delivered through HANDLER.post.
                            final JSONObject errObj = new JSONObject();
                            try {
                                errObj.put("errCode", "-1");
                                errObj.put("errMsg", "getGameReward exception");
                            } catch (Exception ex) {
                                LetoLog.warn("RewardModule", "getGameReward failed, assemble exception message to json error!");
                            }
                            HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    invokeCallback(sm, event, 1, errObj);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final JSONObject errObj = new JSONObject();
                            try {
                                // The body must be JSON with an int "code". A missing code or a
                                // body that is not JSON throws JSONException, which the catch
                                // below handles.
                                String body = response.body().string();
                                Log.d("Login", "resp: " + body);
                                JSONObject jsonObject = new JSONObject(body);
                                int code = jsonObject.getInt("code");
                                // Only code 200 counts as success. {"code":200} gives code 0 and
                                // then the toast. {"code":403,"msg":"denied"} gives code 1 with
                                // {"errCode":403,"errMsg":"denied"} and no toast.
                                if (code == 200){
                                    invokeCallback(sm, event, 0, null);
                                }else {
                                    try {
                                        errObj.put("errCode", jsonObject.getInt("code"));
                                        errObj.put("errMsg", jsonObject.getString("msg"));
                                    } catch (Exception ex) {
                                        LetoLog.warn("RewardModule", "getGameReward failed, assemble exception message to json error!");
                                    }
                                    invokeCallback(sm, event, 1, errObj);
                                    return;
                                }

                                //弹出奖励提示
                                final JSONObject toast = new JSONObject();
                                // The toast JSON carries the submitted amount, a fixed title and a
                                // duration of 1. It is posted to the main looper so that
                                // RewardToast runs on the UI thread.
                                toast.put("amount", amount);
                                toast.put("title", "获得游戏奖励");
                                toast.put("duration", 1);

                                new Handler(
                                        Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RewardToast.show(context, toast.toString());
                                    }
                                });

                            }catch (JSONException e){
                                // A parse failure reports errCode -1, with the exception message
                                // as errMsg.
                                JSONObject errCode = new JSONObject();
                                try {
                                    errCode.put("errCode", -1);
                                    errCode.put("errMsg", e.getMessage());
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                invokeCallback(sm, event, 1, errCode);
                                e.printStackTrace();
                            }



                        }
                    });
        } catch (Exception e) {
            // Any exception raised while building the request, including input that is not valid
            // JSON, is reported as code 1 with no payload.
            sm.onResult(buildResult(event, 1, null));
        }

    }

    /**
     * 弹出提醒弹窗
     */
    public void showRewardToast(String event, String data, SessionStore sm){
        // Passes data unchanged to RewardToast and replies with code 0 without waiting for the
        // toast.
        RewardToast.show(context, data);
        sm.onResult(buildResult(event, 0, null));
    }

}
