/*
 * Implements the downloadFile and downloadFile_abort calls. It parses the url, header and filePath
 * parameters, streams the HTTP response body into a file that must lie under the app's storage
 * path, and reports progress and the final outcome back to the activity. downloadFile installs a
 * progress listener and hands off to startDownload, whose OkHttp callback copies the body in 4 KB
 * chunks while status stays 1. The fields call, progressListener and status are shared by
 * downloadFile and abort, so abort acts on the most recently started download only. Results go
 * through sessionStore with code 0 for success, 1 for failure or cancellation, and 2 when abort
 * finds that no download was ever started.
 */
package com.vallavan.lib.leto.api.transfer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallavan.lib.leto.api.AbsLetoAPI;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.trace.LetoLog;
import com.vallavan.lib.leto.main.LetoActivity;
import com.pelnefen.game.base.listener.IProgressListener;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.HttpUtil;
import com.pelnefen.game.base.util.IOUtil;
import com.pelnefen.game.base.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {"downloadFile", "downloadFile_abort"})
public class DownloadApi extends AbsLetoAPI {

    // Supplies the storage root and maps the caller's filePath to a real path before the file is
    // written.
    private AppConfig fileResolver;
    // Storage root, read once at construction. An empty value makes every download fail with code
    // 1 before any request is sent.
    private String storagePath;

    public DownloadApi(Context context, AppConfig fileResolver) {
        super(context);
        this.fileResolver = fileResolver;
        storagePath = fileResolver.getStoragePath(mContext);
    }


    // Request in flight, kept so abort can cancel it. Only abort clears it.
    Call call;
    // Set by downloadFile and never cleared here, so abort treats any non-null listener as a
    // download to stop.
    IProgressListener progressListener;
    // 1 while a download is running; any other value stops the read loop
    int status;

    // Sets status to 2 first so the read loop in onResponse stops at its next check. It then
    // cancels the call, which also ends a pending read with an IOException that onResponse
    // recognises as an abort. Replies 0 when a listener exists and 2 when no download was ever
    // started.
    public void abort(String event, String params, SessionStore sessionStore) {
        if (progressListener != null) {
            status = 2;
            if (null != call && !call.isCanceled()) {
                call.cancel();
                call = null;
            }
            sessionStore.onResult(buildResult(event, 0, null));
        } else {
            sessionStore.onResult(buildResult(event, 2, null));
        }
    }

    public void downloadFile(final String event, String params, SessionStore sessionStore) {

        progressListener = new IProgressListener() {
            @Override
            public void onProgressUpdate(final long progress, long totalBytesWritten, long totalBytesExpectedToWrite) {
                final JSONObject object = new JSONObject();
                try {
                    object.put("progress", progress);
                    object.put("totalBytesWritten", totalBytesWritten);
                    object.put("totalBytesExpectedToWrite", totalBytesExpectedToWrite);
                } catch (Exception e) {
                    LetoLog.log("JsApi", "download failed, assemble exception message to json error!");
                }
                // The activity cast and event dispatch run through HANDLER. They are skipped once
                // the activity is destroyed, so late progress from the network callback does not
                // reach a finished activity.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null && ((Activity) mContext).isDestroyed() == false)
                            ((LetoActivity) mContext).dispatchEvent("onDownloadProgressUpdate", object.toString(), 0);
                    }
                });
            }

            @Override
            public void abort() {
            }
        };


        startDownload(event, params, sessionStore);
    }

    private void startDownload(final String event, String params, SessionStore sessionStore) {

        JSONObject headers = null;
        String urlstr = "";
        String filePath = null;


        try {
            JSONObject j = new JSONObject(params);
            urlstr = j.optString("url");
            headers = j.optJSONObject("header");
            filePath = j.optString("filePath");
        } catch (Exception e) {
            Log.w("JsApi", "downloadFile parse params exception", e);
        }
        // A parse failure leaves urlstr empty, so malformed params also end here with code 1.
        if (TextUtils.isEmpty(storagePath) || TextUtils.isEmpty(urlstr)) {
            sessionStore.onResult(buildResult(event, 1, null));
            return;
        }
        // Marks the download as running before the request is sent so the read loop can proceed.
        // abort changes it to 2.
        status = 1;
        // With no filePath, a temporary path is generated from the URL's extension. This
        // unresolved value is what the success result returns as tempFilePath.
        final String tempFilePath = TextUtils.isEmpty(filePath) ? StorageUtil.generateTmpUrlWithExt(FileUtil.getExtension(urlstr)) : filePath;
        Headers h = null;
        try {
            h = Headers.of(HttpUtil.parseHeaders(headers));
            Request proxyRequest = new Request.Builder().headers(h).url(urlstr).build();
            call = HttpUtil.sendRequest(proxyRequest, new Callback() {
                @Override
                public void onFailure(Call call, IOException e1) {
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("exception", e1 != null ? e1.getMessage() : "download onFailure");
                    } catch (Exception e) {
                        LetoLog.log("JsApi", "download failed, assemble exception message to json error!");
                    }
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            sessionStore.onResult(buildResult(event, 1, jsonObject));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    FileOutputStream fos = null;
                    InputStream is = null;
                    long downLoaded = 0x00L;
                    long totalSize = 0x00L;
                    try {
                        // The path is resolved and checked only once the response arrives, so the
                        // request itself is sent even for a filePath that will be rejected.
                        String finalPath = fileResolver.resolvePath(mContext, tempFilePath);
                        File file = new File(finalPath);
                        if (!isInStoragePath(file)) {
                            final JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("errMsg", "invalid filePath");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    sessionStore.onResult(buildResult(event, 1, jsonObject));
                                }
                            });
                            // Closes the unread response so the connection is released before
                            // returning without writing.
                            response.close();
                            return;
                        }
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        totalSize = response.body().contentLength();
                        final byte[] buffer = new byte[4 * 1024];
                        int len;
                        // The status check comes after the read. Once abort runs, the chunk that
                        // was just read is discarded instead of written.
                        while ((len = is.read(buffer)) >= 0 && status == 1) {
                            fos.write(buffer, 0, len);
                            downLoaded += len;
                            // Example: 2048 of 8192 bytes gives (2048/8192)*100 = 25. An unknown
                            // length (contentLength -1) or a length of 0 reports 0 percent.
                            final int percent = totalSize > 0 ? (int) ((downLoaded * 1.0F / totalSize) * 100) : 0;
                            if (progressListener != null) {
                                progressListener.onProgressUpdate(percent, downLoaded, totalSize);
                            }

                        }
                        fos.flush();
                    } catch (IOException e1) {
                        // an abort also ends the read here; that outcome is reported below
                        if (status != 2) {
                            // Reuses the failure path, so a read or write error that is not an
                            // abort is reported with code 1 and its message.
                            onFailure(call, e1);
                            return;
                        }
                    } finally {
                        // Runs on every exit, including the early return for a rejected path, so
                        // both streams are closed.
                        IOUtil.closeQuietly(is, fos);
                    }

                    // A cancel is reported only when data is missing or the size was unknown. If
                    // abort arrived after the whole body was read, the download is still reported
                    // as a success. Example: totalSize 8192, downLoaded 4096 and status 2 give the
                    // cancel error.
                    if ((downLoaded < totalSize || totalSize < 0) && status == 2) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("errMsg", "下载任务取消");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                sessionStore.onResult(buildResult(event, 1, jsonObject));
                            }
                        });
                        return;
                    }
                    // Success carries the HTTP status code as received, so an error page written
                    // to the file is still reported with code 0.
                    final int statusCode = response.code();
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("statusCode", statusCode);
                                jsonObject.put("tempFilePath", tempFilePath);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            sessionStore.onResult(buildResult(event, 0, jsonObject));
                        }
                    });

                }
            });

        } catch (Exception e) {
            // Catches synchronous errors, such as an invalid URL in the request builder, and
            // replies at once with code 1.
            sessionStore.onResult(buildResult(event, 1, null));
        }


    }

    // Compares canonical paths, so '..' segments and symbolic links are resolved first. Adding the
    // separator to the prefix stops a sibling such as /data/appx from matching the base /data/app.
    // Any IOException counts as outside.
    private boolean isInStoragePath(File file) {
        try {
            String base = new File(storagePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


}
