package com.pelnefen.game.base.util;

import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * One shared OkHttpClient; callbacks run on OkHttp's threads.
 */
public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public static Call sendRequest(Request request, Callback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    public static void enqueue(Request request, Callback callback) {
        sendRequest(request, callback);
    }

    public static void request(Request request, Callback callback) {
        sendRequest(request, callback);
    }

    /**
     * The url with each parameter added to its query, encoded.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    public static String buildRequestData(String url, String key, String value) {
        return buildUrl(url, Collections.singletonMap(key, value));
    }

    public static String buildParams(String url, String key, String value) {
        return buildUrl(url, Collections.singletonMap(key, value));
    }
}
