/*
 * Meets RemoteConfig by passing every call unchanged to a HandlerDispatcher built from the given
 * context, so the dispatcher's registered handlers decide each answer.
 */
package com.vallavan.lib.leto.handler;

import android.content.Context;

import com.vallavan.lib.leto.remote.RemoteConfig;
import com.vallavan.lib.leto.remote.ResultCallback;

public class RemoteHandlerAdapter implements RemoteConfig {

    private HandlerDispatcher dispatcher;

    public RemoteHandlerAdapter(Context context) {
        this.dispatcher = new HandlerDispatcher(context);
    }

    @Override
    public void handle(String functionName, String data, ResultCallback resultCallback) {
        dispatcher.dispatch(functionName, data, resultCallback);
    }
}
