/*
 * Implements the uploadFile and UploadTask_abort calls. It checks url, filePath and name, resolves
 * the file through the AppConfig and hands the multipart upload to HttpUtil together with a
 * progress listener. The OkHttp callback reports the server reply through sessionStore, parsed as
 * JSON when possible. The call and progressListener fields are shared with abort, so only the
 * latest upload can be cancelled.
 */
package com.vallavan.lib.leto.api.transfer;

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
import com.pelnefen.game.base.util.HttpUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {"uploadFile", "UploadTask_abort"})
public class UploadApi extends AbsLetoAPI {

    // Maps the caller's filePath to the File that is uploaded.
    private AppConfig fileResolver;

    public UploadApi(Context context, AppConfig fileResolver) {
        super(context);
        this.fileResolver = fileResolver;
    }


    // Latest upload request, kept so abort can cancel it.
    Call call;
    IProgressListener progressListener;
    int status;

    // Replies 2 only when uploadFile has never run, since the listener is not cleared after an
    // upload ends. Cancelling an OkHttp call makes it fail, so the upload's own callback then also
    // reports code 1.
    public void abort(String event, String params, SessionStore sessionStore) {
        if (progressListener != null) {
            status = 0;
            if (null != call && !call.isCanceled()) {
                call.cancel();
                call = null;
            }
            sessionStore.onResult(buildResult(event, 0, null));
        } else {
            sessionStore.onResult(buildResult(event, 2, null));
        }
    }

    public void uploadFile(final String event, String params, SessionStore sessionStore) {

        // Progress events are dispatched directly from whichever thread HttpUtil calls the
        // listener on, not posted through HANDLER.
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
                ((LetoActivity) mContext).dispatchEvent("onUploadProgressUpdate", object.toString(), 0);

            }

            @Override
            public void abort() {

            }
        };


        startUpload(event, params, sessionStore);
    }

    private void startUpload(final String event, String params, SessionStore sessionStore) {

        JSONObject headers = null;
        String urlstr = "";
        String filePath = "", name = "";
        JSONObject formDataJson = null;

        try {
            JSONObject j = new JSONObject(params);
            urlstr = j.optString("url");
            filePath = j.optString("filePath");
            name = j.optString("name");
            if (j.has("header")) {
                headers = j.optJSONObject("header");
            }
            if (j.has("formData")) {
                formDataJson = j.optJSONObject("formData");
            }

        } catch (Exception e) {
            Log.w("JsApi", "parse params exception", e);
        }
        // All three fields are required. A parse failure leaves them empty, so bad params also
        // reply 1 here.
        if (TextUtils.isEmpty(urlstr) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(name)) {
            sessionStore.onResult(buildResult(event, 1, null));
            return;
        }

        try {
            File file = fileResolver.resolveFile(mContext, filePath);

            // The listener created in uploadFile is passed in so HttpUtil can drive the
            // onUploadProgressUpdate events. The resolved file is the last argument.
            call = HttpUtil.upload(urlstr, name, headers, formDataJson, progressListener, new Callback() {
                @Override
                public void onFailure(Call call, IOException e1) {
                    // Any transport failure, including a cancel from abort, replies with code 1
                    // and no details.
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            sessionStore.onResult(buildResult(event, 1, null));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null) {
                        // Reads the whole body as a string. If it parses as a JSON object it is
                        // returned as an object under data, and otherwise the raw text is
                        // returned; for example, {"ok":1} stays an object while OK stays a string.
                        String result = response.body().string();
                        Log.d("JsApi", "result===" + result);
                        JSONObject jsonObject1 = null;
                        try {
                            jsonObject1 = new JSONObject(result);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("data", jsonObject1 != null ? jsonObject1 : result);
                            // Code 0 is used for any HTTP status, so the caller reads statusCode
                            // to tell a 200 from an error page.
                            jsonObject.put("statusCode", response.code());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                sessionStore.onResult(buildResult(event, 0, jsonObject));
                            }
                        });

                    } else {
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                sessionStore.onResult(buildResult(event, 1, null));
                            }
                        });
                    }
                }
            }, file);

        } catch (Exception e) {
            // Catches synchronous errors from resolving the file or building the request and
            // replies at once with code 1.
            sessionStore.onResult(buildResult(event, 1, null));
        }


    }


}
