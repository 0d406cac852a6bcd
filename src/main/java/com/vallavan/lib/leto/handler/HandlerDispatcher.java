/*
 * Sends a call to the handler registered for its function name. Unknown names get result code 2
 * with no data. The handlers are built and registered once, in the constructor.
 */
package com.vallavan.lib.leto.handler;

import android.content.Context;
import android.text.TextUtils;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.remote.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class HandlerDispatcher {

    private Map<String, ApiHandler> handlers = new HashMap<>();

    public HandlerDispatcher(Context context) {
        register(new OpenLinkHandler(context));
        register(new OpenPageForResultHandler());
    }

    public void dispatch(String functionName, String data, ResultCallback resultCallback) {
        ApiHandler handler = handlers.get(functionName);
        if(handler != null) {
            handler.handle(functionName, data, resultCallback);
        }else {
            resultCallback.onResult(2, null);
        }
    }

    // registers the handler under every function name listed in its annotation
    private void register(ApiHandler apiHandler) {
        // A handler that is null, has no ApiMethod annotation or lists no names is skipped without
        // error. Empty names are ignored, and a name listed by two handlers goes to the one
        // registered last.
        if(apiHandler == null) return;
        ApiMethod methodBean = apiHandler.getClass().getAnnotation(ApiMethod.class);
        if(methodBean == null) return;
        String[] funcNames = methodBean.value();
        if(funcNames.length == 0) return;
        for (String fn : funcNames) {
            if(!TextUtils.isEmpty(fn)) handlers.put(fn, apiHandler);
        }

    }
}
