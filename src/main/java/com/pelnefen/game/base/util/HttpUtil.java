/*
 * Sends HTTP requests asynchronously through one shared OkHttp client and builds the requests it
 * sends. upload turns a JSON object of form fields into multipart parts and adds the file as one
 * more part. That file part is wrapped so each chunk written to the network is reported to the
 * listener. parseHeaders turns any JSON object into a string map, and serves both the request
 * headers and the form fields. Every request ends in sendRequest, so results arrive through the
 * caller's Callback, off the main thread.
 */
package com.pelnefen.game.base.util;

import com.pelnefen.game.base.listener.IProgressListener;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One shared OkHttpClient; callbacks run on OkHttp's threads.
 */
public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Enqueues rather than executes, so this returns at once. The returned Call lets the caller
     * cancel the request.
     */
    public static Call sendRequest(Request request, Callback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * The url with each parameter added to its query, encoded.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        // HttpUrl.get throws IllegalArgumentException for a URL it can't parse. Query parameters
        // already in the URL are kept, and the new ones are appended after them.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    public static String buildRequestData(String url, String key, String value) {
        return buildUrl(url, Collections.singletonMap(key, value));
    }

    /**
     * Posts the file as the multipart form part name, beside the form fields, telling the
     * listener how much of the file has been sent.
     */
    public static Call upload(String url, String name, JSONObject headers, JSONObject formData,
                              IProgressListener listener, Callback callback, File file) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, String> fields = parseHeaders(formData);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        RequestBody part = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        body.addFormDataPart(name, file.getName(), withProgress(part, listener));
        Request request = new Request.Builder().url(url).headers(Headers.of(parseHeaders(headers)))
                .post(body.build()).build();
        return sendRequest(request, callback);
    }

    private static RequestBody withProgress(final RequestBody body, final IProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Clamped to at least 1 so that a zero-length body can't divide by zero below.
                final long total = Math.max(1, contentLength());
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        written += count;
                        // The percent comes from the running total, e.g. 2048 of 8192 bytes gives
                        // 25. It is reported only after those bytes have passed on to the real
                        // sink.
                        listener.onProgressUpdate(written * 100 / total, written, total);
                    }
                });
                body.writeTo(counting);
                // The buffered wrapper holds bytes until it is flushed. Without this, the last
                // chunk would never reach the request or the listener.
                counting.flush();
            }
        };
    }

    /**
     * The JSON object's members as strings; empty for null.
     */
    public static Map<String, String> parseHeaders(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString gives each value's string form, so numbers and booleans become text.
                map.put(key, json.optString(key));
            }
        }
        return map;
    }
}
