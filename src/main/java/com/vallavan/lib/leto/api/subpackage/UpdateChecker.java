/*
 * Serves the version check and the apply-update call. `checkVersion` installs a progress listener
 * that dispatches `onAppUpdateReady` when it sees 100 percent, then dispatches
 * `onAppCheckForUpdate` with `hasUpdate` false. `applyVersionUpdate` unzips the archive at
 * `pendingPath` into the app source directory given by `StorageUtil` and reports status 0 or 1.
 * Events go out by casting `context` to `LetoActivity`.
 */
package com.vallavan.lib.leto.api.subpackage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.BaseApi;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.main.LetoActivity;
import com.pelnefen.game.base.listener.IProgressListener;
import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.base.util.ZipUtil;

import java.io.File;

import org.json.JSONObject;

@ApiMethod(value = {"checkVersion", "applyVersionUpdate"})
public class UpdateChecker extends BaseApi {
    // Copied from `SubpackageLoader.baseUrl` when the instance is created.
    private String baseUrl = SubpackageLoader.baseUrl;
    private AppConfig config;
    private String downloadDir;
    // Path of a downloaded update archive. While it is null, `applyVersionUpdate` fails with
    // status 1.
    private String pendingPath;
    IProgressListener progressListener;

    public UpdateChecker(Context context, AppConfig appConfig) {
        super(context);
        config = appConfig;
        downloadDir = config.getTempDir(context);
    }

    public void checkVersion(String event, String args, SessionStore store) {
        // A fresh listener replaces the previous one on each check. Only a percent of exactly 100
        // fires the ready event.
        progressListener = new IProgressListener() {

            @Override
            public void onProgressUpdate(long percent, long downloadedLength, long length) {
                if (percent == 100) {
                    ((LetoActivity) context).dispatchEvent("onAppUpdateReady", "{}", 0);
                }
            }

            @Override
            public void abort() {

            }
        };
        // The answer is sent as an activity event, not through `store`, so this call passes no
        // result to `store`.
        reportNoUpdate(event, args, store);
    }

    public void applyVersionUpdate(String event, String args, SessionStore store) {
        if (pendingPath == null) {
            store.onResult(buildResult(event, 1, null));
            return;
        }
        String appSourceDir = StorageUtil.getMiniAppSourceDir(context, config.getAppId()).getAbsolutePath();
        // An empty path gives false without an unzip, and so status 1.
        boolean rc = !TextUtils.isEmpty(pendingPath) ? ZipUtil.unzip(new File(pendingPath).getPath(), appSourceDir) : false;
        if (rc) {
            store.onResult(buildResult(event, 0, null));
        } else {
            store.onResult(buildResult(event, 1, null));
        }
    }

    // Sends `{"hasUpdate":false}` as the `onAppCheckForUpdate` event.
    private void reportNoUpdate(String event, String args, SessionStore store) {
        JSONObject data = new JSONObject();
        try {
            data.put("hasUpdate", false);
        } catch (Exception e) {
            Log.w("JsApi", "checkVersion parse params exception", e);
        }
        ((LetoActivity) context).dispatchEvent("onAppCheckForUpdate",
                data.toString(), 0);
    }
}
