/*
 * Decides where a mini game comes from and opens it. prepareGame looks first for the unpacked
 * package in the game's source dir, then for its cached zip, and otherwise downloads that zip
 * through HttpUtil. Unpacking goes through ZipUtil into the source dir, falling back to a zip
 * named by the game's id in the assets. Each successful path ends in launchGame, which starts
 * LetoActivity through startGame and then calls the listener's onLaunched. Download results arrive
 * on OkHttp threads, so the unpack, launch and error callbacks that follow them are posted to the
 * main thread.
 */
package com.vallavan.lib.leto;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.HttpUtil;
import com.pelnefen.game.base.util.IOUtil;
import com.pelnefen.game.base.util.IntentConstant;
import com.pelnefen.game.base.util.MD5;
import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.base.util.ZipUtil;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.minigame.cache.CachePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Finds a game's package (unpacked, its zip in the cache, or downloaded) and opens the game screen.
 */
public class GameLoader {
    /**
     * Main-thread handler. Download callbacks use it to move the unpack, the launch and error
     * reports off OkHttp's threads.
     */
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passes the ids, the source path, the splash-ad flag and the zip path as extras for
     * LetoActivity. FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an
     * Activity.
     */
    public static void startGame(Context context, String srcAppId, String srcAppPath, String gameId, String zipPath,
                                 boolean showKpAd, GameModel model) {
        Intent intent = new Intent(context, LetoActivity.class);
        intent.putExtra(IntentConstant.APP_ID, gameId);
        intent.putExtra(IntentConstant.SRC_APP_ID, srcAppId);
        intent.putExtra(IntentConstant.SRC_APP_PATH, srcAppPath);
        intent.putExtra(IntentConstant.SHOW_KP_AD, showKpAd);
        intent.putExtra(LetoActivity.ZIP_PATH, zipPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the game from its unpacked package when its version is current, else from its zip in
     * the cache, else downloads the zip from its package URL first. The listener may be null.
     */
    public static void prepareGame(Context context, String srcAppId, String srcAppPath, GameModel model, IJumpListener listener) {
        // The game id, as text, names the game's folder, so one id always maps to the same source
        // dir.
        File baseDir = StorageUtil.getMiniAppSourceDir(context, String.valueOf(model.getId()));
        File miniAppInfoFile = new File(baseDir.getPath(), "game.json");
        // The cache file is named from MD5.md5 of the package URL. downloadGame names its file the
        // same way, so both work on the same file.
        String zipPath = CachePaths.getCacheFilePath(context, MD5.md5(model.getPackageurl()));
        // game.json is what marks the unpacked package as present.
        if (miniAppInfoFile.exists()) {
            Log.d("MiniAppModule", "game exist");
            // When the model carries no version, any unpacked copy is launched as it is.
            if (!TextUtils.isEmpty(model.getVersion())) {
                File versionFile = new File(baseDir, "version");
                if (versionFile.exists()) {
                    String currentVersion = FileUtil.readFile(versionFile);
                    // The versions are compared as strings, one character at a time, e.g. "1.2"
                    // against "1.3" is negative, which means an update is fetched.
                    if (currentVersion.compareTo(model.getVersion()) < 0) {
                        Log.d("MiniAppModule", "game update......");
                        // The download only starts once the old cached zip has been deleted.
                        if (new File(zipPath).delete()) {
                            downloadGame(context, srcAppId, srcAppPath, model, listener);
                        }
                    } else {
                        launchGame(context, srcAppId, srcAppPath, model, zipPath, listener);
                    }
                } else {
                    // An unpacked game without a version file can't be checked, so it is fetched
                    // again.
                    Log.d("MiniAppModule", "game update......");
                    downloadGame(context, srcAppId, srcAppPath, model, listener);
                }
            } else {
                launchGame(context, srcAppId, srcAppPath, model, zipPath, listener);
            }
        } else if (new File(zipPath).exists()) {
            Log.d("MiniAppModule", "game zip exist");
            // A cached zip is unpacked into the source dir before launch. A zip that won't unpack
            // is deleted and downloaded again.
            if (unzipGame(context, zipPath, String.valueOf(model.getId()))) {
                launchGame(context, srcAppId, srcAppPath, model, zipPath, listener);
            } else {
                Log.d("MiniAppModule", "delete exception zip");
                if (new File(zipPath).delete()) {
                    Log.d("MiniAppModule", "game need download");
                    downloadGame(context, srcAppId, srcAppPath, model, listener);
                }
            }
        } else {
            Log.d("MiniAppModule", "game need download");
            downloadGame(context, srcAppId, srcAppPath, model, listener);
        }
    }

    private static void launchGame(Context context, String srcAppId, String srcAppPath, GameModel model, String zipPath, IJumpListener listener) {
        // An is_kp_ad value of 1 turns on the splash ad; any other value leaves it off.
        startGame(context, srcAppId, srcAppPath, String.valueOf(model.getId()), zipPath, model.getIs_kp_ad() == 1, model);
        if (listener != null) {
            listener.onLaunched();
        }
    }

    /**
     * Tries the given zip first, then <gameId>.zip from the app's assets. It returns true once
     * either one unpacks at least one file.
     */
    private static boolean unzipGame(Context context, String zipPath, String gameId) {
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

    private static void downloadGame(final Context context, final String srcAppId, final String srcAppPath,
                                     final GameModel model, final IJumpListener listener) {
        // Shows a loading dialog; every exit from the download dismisses it.
        DialogUtil.showDialog(context, "正在加载...");
        final String zipPath = CachePaths.getCacheFilePath(context, MD5.md5(model.getPackageurl()));

        try {
            // A package URL that OkHttp can't parse throws here and reaches the catch below as
            // DOWNLOAD_FAILED.
            HttpUtil.sendRequest(new Request.Builder().url(model.getPackageurl()).build(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DialogUtil.dismissDialog();
                    fail(listener, JumpError.DOWNLOAD_FAILED, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx status is reported as a download failure, with the status code in
                    // the message.
                    if (!response.isSuccessful()) {
                        DialogUtil.dismissDialog();
                        fail(listener, JumpError.DOWNLOAD_FAILED, "download failed: " + response.code());
                        return;
                    }
                    InputStream inputStream = null;
                    FileOutputStream fos = null;
                    try {
                        File downloadFile = new File(zipPath);
                        inputStream = response.body().byteStream();
                        fos = new FileOutputStream(downloadFile);

                        // The response's declared byte count, used below as the base of the
                        // progress percent.
                        long maxLen = response.body().contentLength();
                        long currentLen = 0;
                        byte[] buf = new byte[1024 * 4];
                        int len;
                        while ((len = inputStream.read(buf)) >= 0) {
                            fos.write(buf, 0, len);
                            currentLen += len;
                            // For example, with maxLen 8192 and 4096 bytes read, pro is 50. At
                            // 8192 bytes it reaches 100.
                            final int pro = (int) (currentLen * 1.0f / maxLen * 100);
                            // Reaching 100 percent schedules the unpack and the launch on the main
                            // thread. Lower values are only logged.
                            if (pro >= 100) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // When the unpack succeeds, onDownloaded is called before
                                        // launchGame, which then calls onLaunched.
                                        if (unzipGame(context, zipPath, String.valueOf(model.getId()))) {
                                            if (listener != null) {
                                                listener.onDownloaded(String.valueOf(model.getId()));
                                            }
                                            launchGame(context, srcAppId, srcAppPath, model, zipPath, listener);
                                        } else {
                                            Log.e("zipFile", "解压文件失败：" + model.getApkurl());
                                            fail(listener, JumpError.UNZIP_FAILED, "解压文件失败");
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
                        fail(listener, JumpError.DOWNLOAD_FAILED, e.getMessage());
                    } finally {
                        IOUtil.closeQuietly(inputStream, fos);
                        DialogUtil.dismissDialog();
                    }
                }
            });
        } catch (Exception e) {
            DialogUtil.dismissDialog();
            fail(listener, JumpError.DOWNLOAD_FAILED, e.getMessage());
        }
    }

    /**
     * Errors are delivered on the main thread, and only when a listener was given.
     */
    private static void fail(final IJumpListener listener, final JumpError error, final String message) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error, message);
                }
            });
        }
    }
}
