/*
 * Sends ad tracking pings as asynchronous HTTP GET requests through a lazily created, process-wide
 * singleton, and passes the outcome to an optional ReportCallback.
 */
package com.vallavan.lib.leto.api.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelnefen.game.base.util.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class DotManager {
    private static DotManager instance;


    /**
     * The first caller's context supplies the stored application context, and contexts from later
     * calls are ignored.
     */
    public static DotManager getInstance(Context context) {
        if (instance == null) {
            instance = new DotManager(context);
        }
        return instance;
    }

    private Context appContext;

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton holds no
     * Activity.
     */
    private DotManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Null or empty URLs return without any callback. onResponse reports success for every HTTP
     * status, because okhttp calls onFailure only for I/O errors. An invalid URL makes the builder
     * throw, and that is caught and printed without a callback.
     */
    public void reportDot(String url, final ReportCallback callback) {
        Log.d("DotManager", "Ad Dot Url: " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            Request request = new Request.Builder().get().url(url).build();

            HttpUtil.sendRequest(request, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onReportFailure();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (callback != null) {
                        callback.onReportSuccess();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
