/*
 * Answers every call, whatever its function name, with a JSON object that names a fixed sample
 * package and activity and carries the raw request data under params.
 */
package com.vallavan.lib.leto.handler;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.remote.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {"openPageForResult"})
public class OpenPageForResultHandler implements ApiHandler {
    @Override
    public void handle(String functionName, String data, ResultCallback resultCallback) {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("package", "com.vallavan.lib.leto.sample");
            returnObj.put("name", "com.vallavan.lib.leto.sample.ForResultActivity");
            returnObj.put("params", data);
            // The callback first gets code 3 with this object. When no put failed, it then gets
            // code 0 with the same object.
            resultCallback.onResult(3, returnObj);
        } catch (JSONException e) {
            resultCallback.onResult(1, null);
            return;
        }
        resultCallback.onResult(0, returnObj);
    }
}
