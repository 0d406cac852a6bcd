package com.vallavan.lib.leto;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView runs no script: this one keeps every script the runtime sends the page,
 * and answers each with "null", what the page's functions return.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Every script the runtime sent the page, in the order sent, so tests can read what the page
     * was told.
     */
    public final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
        // Scripts sent without a callback are only recorded.
        if (callback != null) {
            callback.onReceiveValue("null");
        }
    }
}
