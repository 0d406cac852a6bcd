/*
 * Sends a device report to the server and only logs the reply. The given type is serialized to
 * JSON and passed under the key "data" to HttpUtil.buildRequestData to form the GET URL, which
 * HttpUtil.sendRequest then sends asynchronously.
 */
package com.pelnefen.game.base.request;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.pelnefen.game.base.bean.DeviceRequestBean;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>
 * Description: SDK设备上传
 * </p>
 * 
 */
public class DeviceReporter {

    public static void reportDevice(Context context, int type) {
        // Any exception while building or sending the request is printed and swallowed, so the
        // caller gets no result either way.
        try {
            DeviceRequestBean body = new DeviceRequestBean();
            body.setType(type);
            HttpUtil.sendRequest(new Request.Builder().get().url(HttpUtil.buildRequestData(SdkApi.reportDeviceInfo(), "data",
                    new Gson().toJson(body))).build(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The response body is read as a string only for the debug log; nothing
                    // reaches the caller.
                    Log.d("DeviceReport", "resp: " + response.body().string());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
