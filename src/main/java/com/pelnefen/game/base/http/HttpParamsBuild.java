package com.pelnefen.game.base.http;

import android.support.annotation.Keep;

import com.kymjs.rxvolley.client.HttpParams;
import com.pelnefen.game.base.util.MD5;

/**
 * The parameters of one request: the common signed parameters, with the JSON body under "data".
 */
@Keep
public class HttpParamsBuild {
    private final HttpParams httpParams;
    private final String authkey;

    public HttpParamsBuild(String jsonData) {
        httpParams = SdkApi.getCommonHttpParams(jsonData);
        httpParams.put("data", jsonData);
        // The authkey is the MD5 of the same JSON sent as data, so both come from one string.
        authkey = MD5.md5(jsonData);
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }

    public String getAuthkey() {
        return authkey;
    }
}
