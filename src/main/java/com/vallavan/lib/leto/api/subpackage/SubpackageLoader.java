/*
 * Downloads a named subpackage archive for the current app, saves it in the temp directory, unzips
 * it into the app source directory and reports the `.js` scripts found in it. `loadSubpackage`
 * builds the URL from `baseUrl`, the app id and the name, and hands the request to `HttpUtil`. The
 * OkHttp callback streams the body to disk, sending a progress event per chunk through
 * `reportProgress`, then unzips. Network outcomes and progress events are posted through
 * `handler`, while download and unzip run inside the callback. Status 0 means success and 1
 * failure.
 */
package com.vallavan.lib.leto.api.subpackage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.BaseApi;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.trace.LetoLog;
import com.vallavan.lib.leto.main.LetoActivity;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.HttpUtil;
import com.pelnefen.game.base.util.IOUtil;
import com.pelnefen.game.base.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {"loadSubpackage"})
public class SubpackageLoader extends BaseApi {
    // Public and mutable. `UpdateChecker` copies this value into its own field when each instance
    // is built, so a later change reaches only checkers created afterwards.
    public static String baseUrl = "https://cdn.app-host.example/sdkgame/wxgame";
    private AppConfig config;
    // Temp directory that receives the downloaded zip.
    private String downloadDir;
    // Target of the unzip, and the root under which the subpackage's scripts are searched.
    private String appSourceDir;

    public SubpackageLoader(Context activity, AppConfig appConfig) {
        super(activity);
        config = appConfig;
        // Both directories are resolved once here from the config. They are not re-read per call.
        downloadDir = config.getTempDir(activity);
        appSourceDir = config.getSourceDir(activity);
    }

    // Called on the download thread for every chunk read. The JSON is built here and only the
    // dispatch is posted to `handler`. If a put throws, the partly filled object is still sent.
    private void reportProgress(String fileName, long progress, long totalBytesWritten, long totalBytesExpectedToWrite) {
        final JSONObject json = new JSONObject();
        try {
            json.put("name", fileName);
            json.put("progress", progress);
            json.put("totalBytesWritten", totalBytesWritten);
            json.put("totalBytesExpectedToWrite", totalBytesExpectedToWrite);
        } catch (Exception e) {
            LetoLog.warn("JsApi", "download failed, assemble exception message to json error!");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // `context` is cast to `Activity` and then `LetoActivity`, so this API must be
                // built with a `LetoActivity`. The destroyed check drops events when the download
                // outlives the screen.
                if (context != null && !((Activity) context).isDestroyed()) {
                    ((LetoActivity) context).dispatchEvent("onLoadSubpackageProgressUpdate",
                            json.toString(), 0);
                }
            }
        });
    }

    // Expects args JSON with a `name` field. An empty temp directory or an empty name fails at
    // once with status 1, without any request.
    public void loadSubpackage(String event, String args, SessionStore store) {
        String name = "";
        try {
            JSONObject json = new JSONObject(args);
            name = json.optString("name");

            if (TextUtils.isEmpty(downloadDir) || TextUtils.isEmpty(name)) {
                store.onResult(buildResult(event, 1, null));
                return;
            }
            // For app id `abc` and name `stage1` this gives `baseUrl` followed by
            // `/abc/stage1.zip`.
            String loadUrl = String.format("%s/%s/%s.zip", baseUrl, config.getAppId(), name);
            // Final copy so the callbacks can use the name for progress events and for the folder
            // to scan.
            final String fileName = name;
            HttpUtil.sendRequest(new Request.Builder().url(loadUrl).build(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("errMsg",
                                e != null ? e.getMessage() : "download onFailure");
                    } catch (Exception e2) {
                        LetoLog.warn("JsApi", "download failed, assemble exception message to json error!");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            store.onResult(buildResult(event, 1, data));
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    byte[] buf = new byte[4096];
                    int len = 0;
                    FileOutputStream fos = null;
                    File destFile = null;
                    try {
                        // The extension comes from the request URL, not from response headers. The
                        // saved file is named `appId-currentMillis.ext`, so repeated loads of one
                        // subpackage write separate files.
                        String disposition = response.request().url().toString();
                        String fileExt = FileUtil.getExtension(disposition);
                        String fileNameSuffix = String.format("%s-%d.%s", config.getAppId(),
                                System.currentTimeMillis(), fileExt);
                        destFile = new File(downloadDir, fileNameSuffix);

                        is = response.body().byteStream();
                        fos = new FileOutputStream(destFile);
                        // OkHttp gives -1 when the length is unknown. The ratio then goes negative
                        // and the clamp below reports 0, while `sum` still counts real bytes.
                        long total = response.body().contentLength();
                        long sum = 0;
                        while ((len = is.read(buf)) >= 0) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Example: 2048 of 8192 bytes gives 0.25 × 100 = 25. A total of 0
                            // makes the float infinite, the int cast saturates, and the clamp
                            // yields 100.
                            int progress = (int) ((sum * 1.0f / total) * 100);
                            reportProgress(fileName, Math.max(0, Math.min(100, progress)), sum, total);
                        }
                        fos.flush();

                    } catch (IOException e) {
                        if (destFile != null && destFile.exists()) {
                            try {
                                destFile.delete();
                            } catch (Exception ignored) {
                            }
                        }
                        destFile = null;

                    } finally {
                        // Closes both streams whether the copy finished or threw.
                        IOUtil.closeQuietly(is, fos);
                    }

                    // 解压zip文件
                    final boolean rc;
                    // `rc` stays false when the download failed, and no unzip is attempted then.
                    if (destFile != null) {
                        rc = !TextUtils.isEmpty(destFile.getPath()) ? ZipUtil.unzip(destFile.getPath(), appSourceDir) : false;
                    } else {
                        rc = false;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (rc) {
                                // 扫描脚本列表
                                ArrayList<String> list = FileUtil.listFiles(new File(appSourceDir, fileName), appSourceDir);
                                // Walks backward so `remove(i)` never shifts entries that are
                                // still to be visited.
                                for (int i = list.size() - 1; i >= 0; i--) {
                                    String file = list.get(i);
                                    String ext = FileUtil.getExtension(file);
                                    // The extension is compared with its leading dot and ignoring
                                    // case, so `.JS` files are kept too.
                                    if (!ext.equalsIgnoreCase(".js"))
                                        list.remove(i);
                                }

                                JSONObject data = new JSONObject();
                                try {
                                    data.put("appSourceDir", appSourceDir);
                                    data.put("scripts", new JSONArray(list));
                                } catch (JSONException e) {

                                }
                                // Success carries `appSourceDir` plus the filtered script list as
                                // a JSON array.
                                store.onResult(buildResult(event, 0, data));
                            } else {
                                store.onResult(buildResult(event, 1, null));
                            }

                        }
                    });
                }
            });
        } catch (Exception e) {
            // Covers a bad args JSON or a failure while building the request, and reports status 1
            // directly rather than through `handler`.
            store.onResult(buildResult(event, 1, null));
        }
    }


}
