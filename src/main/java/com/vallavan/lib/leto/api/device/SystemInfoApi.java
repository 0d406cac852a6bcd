/*
 * Collects device, screen and locale facts once in onCreate and returns them as a JSON object from
 * getSystemInfo. onCreate must run first, or the fields keep their Java defaults. Screen and
 * window sizes are reported as pixel counts divided by display density. The permission and switch
 * fields are fixed at true in onCreate rather than queried.
 */
package com.vallavan.lib.leto.api.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.BaseApi;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.trace.LetoLog;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.util.FloatViewHelper;
import com.pelnefen.game.base.util.DensityUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(names = {"getSystemInfo"})
public class SystemInfoApi extends BaseApi {
    // Raw pixels from the platform status_bar_height dimension; it stays 0 when that resource is
    // not found.
    private int statusBarHeight;
    private String brand;
    private String model;
    private float pixelRatio;
    private float density;
    private int screenWidth;
    private int screenHeight;
    private int windowWidth;
    private int windowHeight;
    private String language;
    private String version;
    private String system;
    private String platform;
    private String sdkVersion;

    // Fixed at -1 in onCreate; no benchmark is run.
    private  int  benchmarkLevel;
    // This flag and the ones below it up to wifiEnabled are all set to true in onCreate, without
    // checking actual permissions or radio state.
    private boolean albumAuthorized;
    private boolean cameraAuthorized;
    private boolean locationAuthorized;
    private boolean microphoneAuthorized;
    private boolean notificationAuthorized;
    private boolean notificationAlertAuthorized; //横幅许可
    private boolean notificationBadgeAuthorized; //角标许可
    private boolean notificationSoundAuthorized; //声音许可
        private boolean bluetoothEnabled; //是否开启蓝牙
    private boolean locationEnabled; //是否开启定位
    private boolean wifiEnabled; //是否开启WiFi
    private int fontSizeSetting;


    public SystemInfoApi(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Resources resources = getContext().getResources();
        // getIdentifier returns 0 when the resource does not exist, so the check skips the
        // dimension lookup in that case.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        brand = Build.BRAND;
        model = Build.MODEL;
        // pixelRatio and density hold the same value; getSystemInfo reports it twice, as
        // pixelRatio and devicePixelRatio.
        pixelRatio = dm.density;
        density = dm.density;
        // Pixels are divided by density and truncated: 1080 px at density 3.0 gives 360.
        screenWidth = (int)(dm.widthPixels / dm.density);
        screenHeight = (int)(dm.heightPixels / dm.density);
        windowWidth = (int)(dm.widthPixels / dm.density);
        // Window height removes the status bar and navigation bar pixels before converting: 2340 −
        // 72 − 144 = 2124 px at density 3.0 gives 708. The context must be an Activity here and a
        // LetoActivity below, or the casts throw.
        windowHeight = (int)((dm.heightPixels - statusBarHeight - FloatViewHelper.getNavigationBarHeight((Activity) context)) / dm.density);

        language = Locale.getDefault().getLanguage();
        version = Build.VERSION.RELEASE;
        system = String.format("Android %s", Build.VERSION.RELEASE);
        platform = "android";
        // Stores whatever DensityUtil.sp2px returns for 14 on this context.
        fontSizeSetting = DensityUtil.sp2px(context, 14.0F);
        benchmarkLevel = -1;

        albumAuthorized = true;
        cameraAuthorized = true;
        locationAuthorized = true;
        microphoneAuthorized = true;
        notificationAuthorized = true;
        notificationAlertAuthorized = true;
        notificationBadgeAuthorized = true;
        notificationSoundAuthorized = true;
        bluetoothEnabled = true;
        locationEnabled = true;
        wifiEnabled = true;
        sdkVersion = ((LetoActivity)context).getSdkVersion();
    }

    // Serializes the cached fields plus inLeto, which is always true, and inGameBox, which is
    // queried at call time. A JSON error is logged, and the partly filled object is still returned
    // with code 0.
    public void getSystemInfo(String event, String param, SessionStore appService) {
        JSONObject result = new JSONObject();
        try {
            result.put("brand", brand);
            result.put("model", model);
            result.put("pixelRatio", pixelRatio);
            result.put("devicePixelRatio", pixelRatio);
            result.put("screenWidth", screenWidth);
            result.put("screenHeight", screenHeight);
            result.put("windowWidth", windowWidth);
            result.put("windowHeight", windowHeight);
            result.put("statusBarHeight", statusBarHeight);
            result.put("language", language);
            result.put("version", version);
            result.put("system", system);
            result.put("platform", platform);
            result.put("fontSizeSetting", fontSizeSetting);
            result.put("SDKVersion", sdkVersion);
            result.put("benchmarkLevel", benchmarkLevel);
            result.put("albumAuthorized", albumAuthorized);
            result.put("cameraAuthorized", cameraAuthorized);
            result.put("locationAuthorized", locationAuthorized);
            result.put("microphoneAuthorized", microphoneAuthorized);
            result.put("notificationAuthorized", notificationAuthorized);
            result.put("notificationAlertAuthorized", notificationAlertAuthorized);
            result.put("notificationBadgeAuthorized", notificationBadgeAuthorized);
            result.put("notificationSoundAuthorized", notificationSoundAuthorized);
            result.put("bluetoothEnabled", bluetoothEnabled);
            result.put("locationEnabled", locationEnabled);
            result.put("wifiEnabled", wifiEnabled);
            result.put("inLeto", true);
            result.put("inGameBox", FloatViewHelper.isInGameBox(context));
        } catch (JSONException e) {
            LetoLog.error("JsApi", "systemInfo to json exception!");
        }

        appService.onResult(buildResult(event, 0, result));
    }
}
