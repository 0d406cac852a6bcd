package com.pelnefen.game.base.http;

import android.support.annotation.Keep;

/**
 * The backend's address and the SDK's identity. The host app sets BASE_URL (or SdkApi.requestUrl)
 * to its backend before the first request; requests go to BASE_URL + BASE_SUFFIX_URL.
 */
@Keep
public class SdkConstant {
    public static String BASE_URL = "";
    public static String BASE_IP = "";
    /**
     * Starts with a slash, so a BASE_URL ending in "/" gives a double slash when joined.
     */
    public static String BASE_SUFFIX_URL = "/api/v7/";

    public static String MGC_APPID = "";
    public static String MGC_CLIENTID = "";
    public static String MGC_CLIENTKEY = "";
    public static String MGC_AGENT = "";
    public static String FROM = "android";
    public static String UMENG_APP_KEY = "";

    public static String userToken;
}
