/*
 * Stand-in for RxVolley (not served): posts a request's form fields with OkHttp and hands the
 * reply to its HttpCallback on the main thread.
 */
package com.kymjs.rxvolley;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxVolley {
    private static final OkHttpClient client = new OkHttpClient();

    public static void post(String url, HttpParams params, final HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            if (e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.onPreStart();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                deliver(handler, callback, -1, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                deliver(handler, callback, response.code(), response.message(), response.isSuccessful() ? body : null);
            }
        });
    }

    private static void deliver(Handler handler, final HttpCallback callback, final int code,
                                final String msg, final String body) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (body != null) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(code, msg);
                }
                callback.onFinish();
            }
        });
    }
}
