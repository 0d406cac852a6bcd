package com.vallavan.lib.leto.api.button;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vallavan.lib.leto.GameLoader;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.ApiModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.util.FloatViewHelper;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.cache.CacheDirs;
import com.pelnefen.game.base.request.GameInfoLoader;
import com.pelnefen.game.base.request.GameListLoader;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.HttpUtil;
import com.pelnefen.game.base.util.IoUtil;
import com.pelnefen.game.base.util.MD5;
import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.base.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {
        "navigateToMiniProgram",
        "navigateBackMiniProgram",
        "navigateToMoreMiniProgram"
})
public class MiniProgramModule extends ApiModule {
    private AppConfig appConfig;
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MiniProgramModule(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
    }

    /**
     * 跳转到另一小游戏
     */
    public void navigateToMiniProgram(String callbackId, String param, SessionStore store) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            String appId = jsonObject.optString("appId");

            try {
                openMiniProgram(appId, callbackId, store, true);
            } catch (ActivityNotFoundException e) {
                store.setSessionId(buildResult(callbackId, 1, null));
            }
        } catch (JSONException e) {
            store.setSessionId(buildResult(callbackId, 1, null));
        }

    }

    /**
     * 小游戏返回游戏盒子游戏（非 this.appConfig.getAppId())
     */
    public void navigateBackMiniProgram(String callbackId, String param, SessionStore store) {
        String gameTitle = this.appConfig.getGameTitle();
        if (TextUtils.isEmpty(gameTitle)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("errMsg", "No back entry mini app");
            } catch (JSONException e) {
            }
            store.setSessionId(buildResult(callbackId, 2, obj));
            return;
        }

        String launchUrl = this.appConfig.getGameIcon();
        boolean isInGameBox = FloatViewHelper.isTargetPackage(context);
        try {
            String appPath;
            if (this.appConfig.isLetoScheme()) {
                appPath = String.format("leto.%s://mgc.com/%s", gameTitle,launchUrl);
            } else {
                appPath = String.format("mgc.game.box://mgc.com/%s/%s", gameTitle, launchUrl);
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(appPath));
            intent.putExtra("app_id", gameTitle);
            intent.putExtra("src_app_id", this.appConfig.getAppId());
            intent.putExtra("src_in_game_box", isInGameBox);
            intent.putExtra("src_app_path", this.appConfig.getMainInfo().getCurrentPage().getPagePath());
            intent.putExtra("user_id", this.appConfig.getUserId());
            intent.putExtra("app_path", launchUrl);
            intent.putExtra("show_kp", false);
            intent.putExtra("more_btn_pos", this.appConfig.getGameType());
            intent.putExtra("src_more_btn_pos", this.appConfig.getGameType());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            store.setSessionId(buildResult(callbackId, 0, null));
        } catch (ActivityNotFoundException e) {
            store.setSessionId(buildResult(callbackId, 1, null));
            e.printStackTrace();
        }
    }

    /**
     * 打开游戏中心
     */
    public void navigateToMoreMiniProgram(String callbackId, String param, SessionStore store) {
        try {

            Leto.getInstance().startGameCenter(context, appConfig.getDeviceOrientation(), appConfig.getAppId(),appConfig.getLaunchUrl());
            store.setSessionId(buildResult(callbackId, 0, null));
        } catch (ActivityNotFoundException e) {
            store.setSessionId(buildResult(callbackId, 1, null));
            e.printStackTrace();
        }
    }

    private void openMiniProgram(String appId, String callbackId, SessionStore store, boolean useRandomAppIfAbsent) {
        GameInfoLoader.fetchGameInfo(context, appId, new GameInfoLoader.GameInfoCallback() {
            @Override
            public void onSuccess(GameModel game) {
                if (game != null) {
                    prepareGame(game);
                    sendResult(store, callbackId, 0, null);
                } else {
                    sendResult(store, callbackId, 1, null);
                }
            }
            @Override
            public void onFail(String code, String message) {
                if (useRandomAppIfAbsent) {
                    launchRandomGame(callbackId, store);
                }else{
                    sendResult(store, callbackId, 1, null);
                }
            }
        });
    }

    private void launchRandomGame(String callbackId, SessionStore store){
        GameListLoader.fetchGuessYouLike(context, appConfig.getAppId(), new GameListLoader.GameListCallback() {
            @Override
            public void onSuccess(List<GameModel> list) {
                if(list.isEmpty()){
                    sendResult(store, callbackId, 1, null);
                }else{
                    GameModel model = list.get(new Random().nextInt(list.size()));
                    openMiniProgram(String.valueOf(model.getId()), callbackId, store, false);
                }
            }

            @Override
            public void onFail(String code, String message) {
                sendResult(store, callbackId, 1, null);
            }
        });
    }

    public void prepareGame(GameModel model) {
        File baseDir = StorageUtil.getMiniAppSourceDir(context, String.valueOf(model.getId()));
        File miniAppInfoFile = new File(baseDir.getPath(), "game.json");
        String zipPath = CacheDirs.getCachePath(context, MD5.md5(model.getPackageurl()));
        if (miniAppInfoFile.exists()) {
            Log.d("MiniAppModule", "game exist");
            if (!TextUtils.isEmpty(model.getVersion())) {
                File versionFile = new File(baseDir, "version");
                if (versionFile.exists()) {
                    String currentVersion = FileUtil.readText(versionFile);
                    if (currentVersion.compareTo(model.getVersion()) < 0) {
                        Log.d("MiniAppModule", "game update......");
                        if (new File(zipPath).delete()) {
                            downloadGame(context, model);
                        }
                    } else {
                        launchGame(model, zipPath);
                    }
                } else {
                    Log.d("MiniAppModule", "game update......");
                    downloadGame(context, model);
                }
            } else {
                launchGame(model, zipPath);
            }
        } else if (new File(zipPath).exists()) {
            Log.d("MiniAppModule", "game zip exist");
            if (unzipGame(zipPath, String.valueOf(model.getId()))) {
                launchGame(model, zipPath);
            } else {
                Log.d("MiniAppModule", "delete exception zip");
                if (new File(zipPath).delete()) {
                    Log.d("MiniAppModule", "game need download");
                    downloadGame(context, model);
                }
            }
        } else {
            Log.d("MiniAppModule", "game need download");
            downloadGame(context, model);
        }
    }

    private void launchGame(GameModel model, String zipPath) {
        GameLoader.startGame(context, appConfig.getAppId(), appConfig.getLaunchUrl(), String.valueOf(model.getId()), zipPath, false,model);
    }

    private boolean unzipGame(String zipPath, String gameId) {
        File minappDir = StorageUtil.getMiniAppSourceDir(context, gameId);
        boolean success = false;
        String target = minappDir.getAbsolutePath();
        if (!TextUtils.isEmpty(zipPath)) {
            success = ZipUtil.unzip(zipPath, target);
        }
        // fall back to a bundled zip in the assets
        if (!success) {
            try {
                InputStream inputStream = context.getAssets().open(gameId + ".zip");
                success = ZipUtil.unzip(inputStream, target);
            } catch (IOException e) {
                Log.e("zipFile", e.getMessage());
            }
        }
        return success;
    }

    private void downloadGame(final Context context, final GameModel model) {
        DialogUtil.showDialog(context, "正在加载...");
        final String zipPath = CacheDirs.getCachePath(context, MD5.md5(model.getPackageurl()));

        try {
            HttpUtil.request(new Request.Builder().url(model.getPackageurl()).build(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DialogUtil.dismissDialog();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream inputStream = null;
                    FileOutputStream fos = null;
                    try {
                        File downloadFile = new File(zipPath);
                        inputStream = response.body().byteStream();
                        fos = new FileOutputStream(downloadFile);

                        long maxLen = response.body().contentLength();
                        long currentLen = 0;
                        byte[] buf = new byte[1024 * 4];
                        int len;
                        while ((len = inputStream.read(buf)) >= 0) {
                            fos.write(buf, 0, len);
                            currentLen += len;
                            final int pro = (int) (currentLen * 1.0f / maxLen * 100);
                            if (pro >= 100) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (unzipGame(zipPath, String.valueOf(model.getId()))) {
                                            launchGame(model, zipPath);
                                        } else {
                                            Log.e("zipFile", "解压文件失败：" + model.getApkurl());
                                        }
                                    }
                                });
                            } else {
                                Log.d("DownLoad", String.format("download: %d", pro));
                            }
                        }
                        fos.flush();
                        // 落地成FILE
                    } catch (IOException e) {
                    } finally {
                        IoUtil.closeQuietly(inputStream, fos);
                        DialogUtil.dismissDialog();
                    }
                }
            });
        } catch (Exception e) {
            DialogUtil.dismissDialog();
        }
    }
}
