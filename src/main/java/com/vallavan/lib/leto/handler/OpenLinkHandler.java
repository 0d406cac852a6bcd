/*
 * Opens a URL taken from the request data in whatever app can view it. It reports 0 when an
 * activity started, and 1 when the URL is empty or no activity can handle it.
 */
package com.vallavan.lib.leto.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.remote.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {"openLink"})
public class OpenLinkHandler implements ApiHandler {
    private Context context;
    public OpenLinkHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(String functionName, String data, ResultCallback resultCallback) {
        JSONObject requestObject;
        try {
            requestObject = new JSONObject(data);
        } catch (JSONException e) {
            // Data that does not parse becomes an empty object, so it reaches the empty-URL branch
            // and gets code 1.
            requestObject = new JSONObject();
        }
        // Any other function name returns without calling the callback.
        if("openLink".equals(functionName)) {
            String url = requestObject.optString("url");
            if(!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // With the component and selector cleared, the intent resolves only by its action,
                // category and data.
                intent.setComponent(null);
                intent.setSelector(null);
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context needs a new task. setFlags also replaces any flags already set.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    resultCallback.onResult(0, null);
                } catch (ActivityNotFoundException e) {
                    resultCallback.onResult(1, null);
                }
            }else {
                resultCallback.onResult(1, null);
            }
        }
    }
}
