/*
 * Sets up Umeng analytics and logs named game events. init takes the UMENG_APPKEY and MGC_APPID
 * values from BaseAppUtil.getMetaStringValue, falls back to the SdkConstant defaults when a value
 * is empty, and passes both with the application context to UMConfigure.init. The report methods
 * each forward a fixed event id to reportEvent, which writes only that id to the log at info
 * level.
 */
package com.vallavan.lib.leto.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class AnalyticsHelper {

    public static void init(Context context) {
        String appKey = BaseAppUtil.getMetaStringValue(context, "UMENG_APPKEY");
        if(TextUtils.isEmpty(appKey)) appKey = SdkConstant.UMENG_APP_KEY;
        String mgcAppid = BaseAppUtil.getMetaStringValue(context, "MGC_APPID");
        if(TextUtils.isEmpty(mgcAppid)) mgcAppid = SdkConstant.MGC_APPID;
        UMConfigure.init(context.getApplicationContext(), appKey, mgcAppid
                , UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setProcessEvent(true);
    }

    private static final String TAG = "AnalyticsHelper";
    public static void reportEvent(Context ctx, String id, Map<String,String> param) {
        Log.i(TAG, "report event: " + id);
    }

    public static void reportGameSwitch(Context ctx, Map<String,String> param) {
        reportEvent(ctx, "LETO_GAME_SWITCH", param);
    }

    public static void reportMoreGame(Context ctx, Map<String,String> param) {
        reportEvent(ctx, "LETO_MORE_GAME", param);
    }

    public static void reportGameDownload(Context ctx, Map<String,String> param) {
        reportEvent(ctx, "LETO_GAME_DOWNLOAD", param);
    }

}
