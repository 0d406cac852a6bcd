/*
 * Stand-in for RxVolley's HttpCallback (RxVolley is not served): what RxVolley.post answers,
 * on the main thread.
 */
package com.kymjs.rxvolley.client;

public abstract class HttpCallback {
    public void onPreStart() {
    }

    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
