/*
 * Implements the user and session calls: permission authorization, login, user info, session
 * exchange and checking, exit, and property lookup. Each network call fills a request bean and
 * serializes it with Gson into a `data` parameter via `HttpUtil.buildRequestData`, then sends a
 * GET through `HttpUtil`. Replies are JSON whose `code` of 200 means success. `login` stores the
 * returned code in `config` as the user token, which `getUserInfo` and `code2Session` send.
 * `code2Session` stores the session key that `checkSession` reads back through
 * `config.loadSessionKey`, so these calls depend on that order. Status 0 is success and 1 failure.
 */
package com.vallavan.lib.leto.api.user;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.BaseApi;
import com.vallavan.lib.leto.api.bean.JsCode2SessionRequestBean;
import com.vallavan.lib.leto.api.bean.UserInfoRequestBean;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.trace.LetoLog;
import com.vallavan.lib.leto.util.PrefsUtil;
import com.pelnefen.game.base.bean.BaseRequestBean;
import com.pelnefen.game.base.bean.LoginRequestBean;
import com.pelnefen.game.base.bean.MgcPropertyResultBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.request.PropertyFetcher;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {"login", "getUserInfo", "webapi_getuserinfo", "checkSession",
        "code2Session", "exitMiniProgram", "authorize", "getUserProperty"})
public class UserApi extends BaseApi {

    // Only tested for emptiness, as a precondition of `login`, `getUserInfo` and `checkSession`.
    private String storageDir;
    private AppConfig config;

    public UserApi(Context context, AppConfig appConfig) {
        super(context);
        config = appConfig;
        storageDir = config.getTempDir(context);
    }

    // Only `scope.record` checks a permission, `RECORD_AUDIO`. When it is granted the call
    // succeeds at once; otherwise `permissionRequester` receives the store and reports the outcome
    // itself. Any other scope succeeds without a check.
    public void authorize(String event, String args, final SessionStore store) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(args);
            String scope = jsonObject.optString("scope");
            if ("scope.record".equalsIgnoreCase(scope)) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    result.put("errMsg", "OK");
                    store.onResult(buildResult(event, 0, null));
                } else {
                    permissionRequester.requestPermission(Manifest.permission.RECORD_AUDIO, store);
                }
            } else {
                result.put("errMsg", "OK");
                store.onResult(buildResult(event, 0, null));
            }
        } catch (JSONException e) {
            // Args that are not valid JSON fail with status 1.
            store.onResult(buildResult(event, 1, null));
        }
    }


    // Needs a non-empty `storageDir` and login URL, otherwise it fails at once with status 1. The
    // request carries the stored user id as `mobile`, the user token and the app id.
    public void login(final String event, String args, final SessionStore store) {
        String url = SdkApi.getCode();
        if (!TextUtils.isEmpty(storageDir) && !TextUtils.isEmpty(url)) {
            try {
                LoginRequestBean bean = new LoginRequestBean();
                bean.setMobile(LoginControl.getUserId(context));
                bean.setUser_token(LoginControl.getUserToken(context));
                bean.setApp_id(config.getAppId());
                String jsonParam = new Gson().toJson(bean);
                Log.d("UserModule", "login req: " + jsonParam);
                HttpUtil.sendRequest(new Request.Builder().get().url(HttpUtil.buildRequestData(url, "data", jsonParam)).build(),
                        new Callback() {

                            @Override
                            public void onFailure(Call call, IOException exception) {
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("fail",
                                            exception != null ? exception.getMessage() : "login onFailure");
                                } catch (Exception e) {
                                    LetoLog.warn("UserModule",
                                            "login failed, assemble exception message to json error!");
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        invokeCallback(store, event, 1, data);
                                    }
                                });

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                JSONObject data = null;
                                try {
                                    String resp = response.body().string();
                                    Log.d("Login", "resp: " + resp);
                                    JSONObject json = new JSONObject(resp);
                                    // On 200, `data.code` becomes the config user token that later
                                    // calls send as their code, and the whole `data` object is
                                    // returned with status 0. A missing key throws
                                    // `JSONException`.
                                    if (json.getInt("code") == 200) {
                                        data = json.getJSONObject("data");
                                        String code = data.getString("code");
                                        config.setUserToken(code);
                                        invokeCallback(store, event, 0, data);
                                    } else {
                                        invokeCallback(store, event, 1, null);
                                    }
                                } catch (JSONException e) {
                                    // `data` is already set when the outer reply parsed but `data`
                                    // lacks `code`. The error text is then added to that server
                                    // object, otherwise to a new one.
                                    if (data == null) {
                                        data = new JSONObject();
                                    }
                                    try {
                                        data.put("fail", e.getMessage());
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    invokeCallback(store, event, 1, data);
                                    e.printStackTrace();
                                }
                            }
                        });

            } catch (Exception ex) {
                store.onResult(buildResult(event, 1, null));
            }

        } else {
            store.onResult(buildResult(event, 1, null));
        }
    }

    // Sends the app id, the token saved by `login` and the stored user id. It has the same
    // preconditions as `login`.
    public void getUserInfo(final String event, String args, final SessionStore store) {
        String url = SdkApi.getUserInfo();
        if (!TextUtils.isEmpty(storageDir) && !TextUtils.isEmpty(url)) {
            try {
                UserInfoRequestBean bean = new UserInfoRequestBean();
                bean.setApp_id(config.getAppId());
                bean.setCode(config.getUserToken());
                bean.setMgc_mobile(LoginControl.getUserId(context));
                HttpUtil.sendRequest(new Request.Builder().get().url(HttpUtil.buildRequestData(url, "data",
                        new Gson().toJson(bean))).build(), new Callback() {

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("exception",
                                    exception != null ? exception.getMessage() : "getUserInfo onFailure");
                        } catch (Exception e) {
                            LetoLog.warn("UserModule",
                                    "getUserInfo failed, assemble exception message to json error!");
                        }
                        invokeCallback(store, event, 1, data);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String resp = response.body().string();
                            Log.d("Login", "=====resp:=======" + resp);
                            JSONObject json = new JSONObject(resp);
                            if (json.getInt("code") == 200) {
                                JSONObject data = json.getJSONObject("data");
                                // A successful reply is cached under `GAME_USER_INFO` for later
                                // fallbacks.
                                GameUtil.saveJson(context, data.toString(), "GAME_USER_INFO");
                                invokeCallback(store, event, 0, data);
                            } else {
                                // On a non-200 code the cached user info is returned but with
                                // status 1, so the caller sees a failure carrying the last known
                                // data, or null if nothing was cached.
                                String userInfo = GameUtil.loadStringFromFile(context, "GAME_USER_INFO");
                                if (!TextUtils.isEmpty(userInfo)) {
                                    JSONObject userInfoJson = new JSONObject(userInfo);
                                    invokeCallback(store, event, 1, userInfoJson);
                                } else {
                                    invokeCallback(store, event, 1, null);
                                }
                            }
                        } catch (JSONException e) {
                            invokeCallback(store, event, 1, null);
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                store.onResult(buildResult(event, 1, null));
            }

        } else {
            store.onResult(buildResult(event, 1, null));
        }
    }

    // Reuses `code2Session` unchanged, including the event name it was called with.
    public void refreshSession(String event, String args, final SessionStore store) {
        this.code2Session(event, args, store);
    }

    // Unlike `login` and `checkSession`, this has no `storageDir` or URL check. The login token is
    // sent as `js_code`, and grant type and secret are fixed to `"1"`.
    public void code2Session(final String event, String args, final SessionStore store) {


        String url = SdkApi.code2Session();

        try {
            JsCode2SessionRequestBean bean = new JsCode2SessionRequestBean();
            bean.setAppid(config.getAppId());
            bean.setGrant_type("1");
            bean.setSecret("1");
            bean.setJs_code(config.getUserToken());
            HttpUtil.sendRequest(new Request.Builder().get().url(HttpUtil.buildRequestData(url, "data", new Gson().toJson
                    (bean))).build(), new Callback() {

                @Override
                public void onFailure(Call call, IOException exception) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("exception",
                                exception != null ? exception.getMessage() : "checkSession onFailure");
                        invokeCallback(store, event, 1, data);
                    } catch (Exception e) {
                        LetoLog.warn("UserModule",
                                "checkSession failed, assemble exception message to json error!");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String resp = response.body().string();
                        Log.d("Login", "resp: " + resp);
                        JSONObject json = new JSONObject(resp);
                        if (json.getInt("code") == 200) {
                            JSONObject obj = json.getJSONObject("data");
                            String session_key = obj.getString("session_key");
                            // The key is per app, e.g. app id `abc` gives `leto_abc_session_key`.
                            // The same value is also set on `config` and returned as
                            // `session_key`.
                            PrefsUtil.saveString(context, "leto_" + config.getAppId() + "_session_key",
                                    session_key);
                            JSONObject data = new JSONObject();
                            data.put("session_key", session_key);
                            config.setSessionKey(session_key);
                            invokeCallback(store, event, 0, data);
                        } else {
                            invokeCallback(store, event, 1, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        invokeCallback(store, event, 1, null);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            invokeCallback(store, event, 1, null);
        }

    }

    // Sends the session key saved by `code2Session` as `user_token`.
    public void checkSession(final String event, String args, final SessionStore store) {
        String url = SdkApi.checkSession();
        if (!TextUtils.isEmpty(storageDir) && !TextUtils.isEmpty(url)) {
            try {
                BaseRequestBean bean = new BaseRequestBean();
                bean.setUser_token(config.loadSessionKey(context));
                HttpUtil.sendRequest(new Request.Builder().get().url(HttpUtil.buildRequestData(url, "data", new Gson().toJson(bean))).build(), new Callback() {

                    @Override
                    public void onFailure(Call call, IOException exception) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("exception",
                                    exception != null ? exception.getMessage() : "checkSession onFailure");
                        } catch (Exception e) {
                            LetoLog.warn("UserModule",
                                    "checkSession failed, assemble exception message to json error!");
                        }
                        invokeCallback(store, event, 1, data);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String resp = response.body().string();
                            Log.d("Login", "resp: " + resp);
                            JSONObject json = new JSONObject(resp);
                            if (json.getInt("code") == 200) {
                                // Success needs both `code` 200 and `status` 1. A missing `status`
                                // throws and gives status 1.
                                int status = json.getInt("status");
                                if (status == 1) {
                                    invokeCallback(store, event, 0, null);
                                } else {
                                    invokeCallback(store, event, 1, null);
                                }
                            } else {
                                invokeCallback(store, event, 1, null);
                            }
                        } catch (JSONException e) {
                            invokeCallback(store, event, 1, null);
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                invokeCallback(store, event, 1, null);
            }

        } else {
            store.onResult(buildResult(event, 1, null));
        }
    }

    // The result is sent before the activity finishes. `getContext()` must be a `LetoActivity`.
    public void exitMiniProgram(String event, String args, SessionStore store) {
        store.onResult(buildResult(event, 0, null));
        ((LetoActivity) getContext()).finish();
    }

    public void getUserProperty(final String event, String args, final SessionStore store) {

        // The lookup is keyed by the stored login user id.
        String userId = LoginControl.getUserId(context);
        new PropertyFetcher().fetchProperty(context, userId, new PropertyFetcher.PropertyCallback() {
            @Override
            public void onSuccess(MgcPropertyResultBean resultBean) {
                JSONObject result = new JSONObject();
                if (resultBean != null) {
                    try {
                        // Success returns the bean's `getTtProperty()` value under `property`.
                        result.put("property", resultBean.getTtProperty());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    invokeCallback(store, event, 0, result);
                }
            }

            @Override
            public void onFail(String code, String msg) {
                JSONObject result = new JSONObject();
                try {
                    // The fetcher's code and message are passed through unchanged, with status 1.
                    result.put("errCode", code);
                    result.put("errMsg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                invokeCallback(store, event, 1, result);
            }
        });
    }

}
