/*
 * Runs one game in a WebView. onCreate fills an AppConfig from the launching intent and the login
 * store, and lays a full-screen ad layer over the WebView. It then builds every class in MODULES
 * and maps each of its ApiMethod names to it, and only then loads the entry page. Calls from the
 * page are posted to the main-thread handler, looked up in apis, and answered through a
 * SessionStore whose result is evaluated back into the page on that same handler. Resume, pause
 * and destroy are passed on to the modules in build order, and permission requests are matched to
 * their calls by list index.
 */
package com.vallavan.lib.leto.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.util.IntentConstant;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.BaseApi;
import com.vallavan.lib.leto.api.button.GameClubButtonModule;
import com.vallavan.lib.leto.api.button.GuessYouLikeModule;
import com.vallavan.lib.leto.api.button.MiniProgramModule;
import com.vallavan.lib.leto.api.button.OpenSettingModule;
import com.vallavan.lib.leto.api.button.TopGameModule;
import com.vallavan.lib.leto.api.button.UserInfoButtonModule;
import com.vallavan.lib.leto.api.device.SensorHandler;
import com.vallavan.lib.leto.api.button.CloudStorageModule;
import com.vallavan.lib.leto.api.ad.AppBannerAd;
import com.vallavan.lib.leto.api.ad.RewardedVideoAdModule;
import com.vallavan.lib.leto.api.ad2.SplashAd;
import com.vallavan.lib.leto.api.device.SystemInfoApi;
import com.vallavan.lib.leto.api.device.VibrateApi;
import com.vallavan.lib.leto.api.feedback.FeedbackButtonApi;
import com.vallavan.lib.leto.api.keyboard.KeyboardInputApi;
import com.vallavan.lib.leto.api.file.SavedFileApi;
import com.vallavan.lib.leto.api.subpackage.SubpackageLoader;
import com.vallavan.lib.leto.api.subpackage.UpdateChecker;
import com.vallavan.lib.leto.api.transfer.DownloadApi;
import com.vallavan.lib.leto.api.transfer.SocketApi;
import com.vallavan.lib.leto.api.transfer.UploadApi;
import com.vallavan.lib.leto.api.memory.MemoryModule;
import com.vallavan.lib.leto.api.reward.RewardModule;
import com.vallavan.lib.leto.api.user.UserApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.config.AppOptions;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.remote.ResultCallback;
import com.vallavan.lib.leto.trace.LetoLog;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game screen: shows the game's entry page from its unpacked package in a WebView, and gives
 * the page the bridge object LetoJsBridge. The page calls LetoJsBridge.invoke(api, params,
 * callbackId); the module registered under api answers, and the page hears
 * onLetoResult(callbackId, result). Events that modules send reach the page as
 * onLetoEvent(event, data, webviewId). A permission that a module asks for is asked of Android,
 * and its answer is the result of the game's authorize call.
 */
public class LetoActivity extends Activity implements BaseApi.PermissionRequester {
    private static final String TAG = "LetoActivity";
    /**
     * Intent extra that gives where the game package is; its value is handed to
     * AppConfig.loadGameJson.
     */
    public static final String ZIP_PATH = "zip_path";
    private static final String SDK_VERSION = "2.1.4";
    /**
     * The API modules of every game screen; each is built with (Context, AppConfig) or (Context).
     */
    private static final Class<?>[] MODULES = {
            MemoryModule.class,
            VibrateApi.class,
            SystemInfoApi.class,
            SensorHandler.class,
            KeyboardInputApi.class,
            SavedFileApi.class,
            DownloadApi.class,
            UploadApi.class,
            SocketApi.class,
            SubpackageLoader.class,
            UpdateChecker.class,
            UserApi.class,
            RewardModule.class,
            CloudStorageModule.class,
            GameClubButtonModule.class,
            OpenSettingModule.class,
            UserInfoButtonModule.class,
            FeedbackButtonApi.class,
            TopGameModule.class,
            GuessYouLikeModule.class,
            MiniProgramModule.class,
            AppBannerAd.class,
            RewardedVideoAdModule.class,
    };

    private AppConfig appConfig;
    private WebView webView;
    private FrameLayout adContainer;
    /**
     * Every module built, in MODULES order; the lifecycle methods walk this list.
     */
    private final List<BaseApi> modules = new ArrayList<>();
    /**
     * Maps each API name to the module that answers it. When two modules claim the same name, the
     * one later in MODULES wins, because put replaces the earlier entry.
     */
    private final Map<String, BaseApi> apis = new HashMap<>();
    /**
     * Bridge calls and script evaluation are both posted to this main-looper handler, so modules
     * run and the WebView is touched on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The calls waiting for a permission, by request code. */
    private final List<SessionStore> permissionCalls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A debuggable host build has the FLAG_DEBUGGABLE bit set, which turns debug on; a release
        // build leaves it off.
        LetoService.getInstance().setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        Intent intent = getIntent();
        // The config is built before any module, because modules with a (Context, AppConfig)
        // constructor receive this instance.
        appConfig = new AppConfig(intent.getStringExtra(IntentConstant.APP_ID), LoginControl.getUserId(this));
        appConfig.setUserToken(LoginControl.getUserToken(this));
        appConfig.loadGameJson(this, intent.getStringExtra(ZIP_PATH));
        // The current page set below reads getLaunchUrl on each call, so a later setLaunchUrl
        // changes what getPagePath returns.
        appConfig.setLaunchUrl("index.html");
        appConfig.setSrcAppId(intent.getStringExtra(IntentConstant.SRC_APP_ID));
        appConfig.setSrcAppPath(intent.getStringExtra(IntentConstant.SRC_APP_PATH));
        // True only when the intent's scheme starts with "leto."; a null scheme gives false.
        appConfig.setLetoScheme(intent.getScheme() != null && intent.getScheme().startsWith("leto."));
        LetoMainInfo mainInfo = new LetoMainInfo();
        mainInfo.setCurrentPage(new LetoMainInfo.Page() {
            @Override
            public String getPagePath() {
                return appConfig.getLaunchUrl();
            }
        });
        appConfig.setMainInfo(mainInfo);
        // Only the exact value "landscape" picks landscape; any other value, null included, gives
        // portrait. Both follow the sensor.
        setRequestedOrientation("landscape".equals(appConfig.getDeviceOrientation())
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Script reaches this object as LetoJsBridge, and only its @JavascriptInterface methods
        // can be called from script.
        webView.addJavascriptInterface(new JsBridge(), "LetoJsBridge");
        setContentView(webView);
        adContainer = new FrameLayout(this);
        // Added after setContentView, so this layer lies above the WebView and anything drawn into
        // it covers the game.
        addContentView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The splash ad is shown only when the intent asks for it, and it is drawn into
        // adContainer.
        if (intent.getBooleanExtra(IntentConstant.SHOW_KP_AD, false)) {
            new SplashAd(this, adContainer, appConfig.getAppId(), "", 5, null);
        }
        // Each module is built with this activity as its Context.
        for (Class<?> type : MODULES) {
            addModule(type);
        }
        // The config is marked loaded, and its listeners are told, only after every module has
        // been built and had its onCreate run.
        appConfig.setLoaded(true);
        appConfig.notifyListeners();
        // The page loads last, so every name is already in apis when its first bridge call is
        // handled.
        webView.loadUrl(appConfig.resolveUrl(this, appConfig.getLaunchUrl()));
    }

    /**
     * Builds one module. It prefers the (Context, AppConfig) constructor and falls back to
     * (Context) only on NoSuchMethodException. Any other failure is logged and swallowed. A class
     * without an ApiMethod annotation fails on value() after it was already added to modules, so
     * it still gets lifecycle calls but answers no name.
     */
    private void addModule(Class<?> type) {
        try {
            BaseApi module;
            try {
                module = (BaseApi) type.getConstructor(Context.class, AppConfig.class).newInstance(this, appConfig);
            } catch (NoSuchMethodException e) {
                module = (BaseApi) type.getConstructor(Context.class).newInstance(this);
            }
            // The requester is set before onCreate, so it is already in place while the module's
            // onCreate runs.
            module.setPermissionRequester(this);
            module.onCreate();
            modules.add(module);
            // Names from both value and names register the same module.
            ApiMethod apiMethod = type.getAnnotation(ApiMethod.class);
            for (String name : apiMethod.value()) {
                apis.put(name, module);
            }
            for (String name : apiMethod.names()) {
                apis.put(name, module);
            }
        } catch (Exception e) {
            LetoLog.logException(TAG, e);
        }
    }

    /**
     * Calls the method of the module registered under api: the method named api, or for a name
     * such as SocketTask_send the one named after its last underscore. A name that no module holds
     * goes to the host app's RemoteConfig, when it gave one.
     */
    private void invoke(String api, String params, final String callbackId) {
        // Answer channel for this one call: the module or host function passes its result string
        // here, and the string goes to the page with this call's callbackId.
        SessionStore store = new SessionStore() {
            @Override
            public String getCallbackId() {
                return callbackId;
            }

            @Override
            public String getUserId() {
                return appConfig.getUserId();
            }

            @Override
            public void onResult(String result) {
                // JSONObject.quote turns both values into JavaScript string literals. For example,
                // callbackId "7" and result {"a":1} become onLetoResult("7","{\"a\":1}").
                evaluate("onLetoResult(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(result) + ")", null);
            }
        };
        BaseApi module = apis.get(api);
        // The method name is the text after the last underscore, so SocketTask_send looks up send.
        // A name with no underscore, such as login, is used whole because lastIndexOf returns -1.
        Method method = module == null ? null : findMethod(module.getClass(), api.substring(api.lastIndexOf('_') + 1));
        AppOptions options = Leto.getInstance().getAppOptions();
        // The host's RemoteConfig is tried only when no method was found, whether because no
        // module holds the name or because its module has no matching method.
        if (method == null && options != null && options.getRemoteConfig() != null) {
            options.getRemoteConfig().handle(api, params, new ResultCallback() {
                @Override
                public void onResult(int status, JSONObject data) {
                    store.onResult(BaseApi.buildResult(api, status, data));
                }
            });
            return;
        }
        if (method == null) {
            // Without a host handler the call is answered with status 2, the code ResultCallback
            // lists as no such function.
            store.onResult(BaseApi.buildResult(api, 2, null));
            return;
        }
        try {
            // The method receives the full api name, not just its suffix, along with the raw
            // params string and the store.
            method.invoke(module, api, params, store);
        } catch (IllegalAccessException | InvocationTargetException e) {
            LetoLog.logException(TAG, e);
            // A method that throws is logged and answered with status 1, the failure code.
            store.onResult(BaseApi.buildResult(api, 1, null));
        }
    }

    /**
     * Searches the class, then each superclass, for a method whose name matches ignoring case and
     * whose parameters are (String, String, X). X must be SessionStore or a supertype of it, so
     * Object matches too. getDeclaredMethods has no fixed order, so with two matches in one class
     * the choice is unspecified. setAccessible lets non-public methods be called, and null means
     * no match up to Object.
     */
    private static Method findMethod(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (m.getName().equalsIgnoreCase(name) && p.length == 3 && p[0] == String.class
                        && p[1] == String.class && p[2].isAssignableFrom(SessionStore.class)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Posting lets callers on any thread use this; the callback, which may be null, receives the
     * script's value.
     */
    private void evaluate(final String script, final ValueCallback<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, callback);
            }
        });
    }

    /**
     * Sends the event with no callback for the script's value.
     */
    public void dispatchEvent(String event, String data, int webviewId) {
        dispatchEventWithCallback(event, data, webviewId, null);
    }

    /**
     * The event and data are quoted as strings, while webviewId is written as a bare number, e.g.
     * onLetoEvent("tap","{}",0).
     */
    public void dispatchEventWithCallback(String event, String data, int webviewId, ValueCallback<String> callback) {
        evaluate("onLetoEvent(" + JSONObject.quote(event) + "," + JSONObject.quote(data) + "," + webviewId + ")", callback);
    }

    /**
     * The call's index becomes the request code, so the first request gets 0 and the next gets 1.
     * Entries are cleared but never removed, so the codes keep growing.
     */
    @Override
    public void requestPermission(String permission, SessionStore store) {
        permissionCalls.add(store);
        ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCalls.size() - 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // set(requestCode, null) reads and clears the entry in one step, so a second answer for
        // the same code, or an unknown code, finds null and is ignored.
        SessionStore store = requestCode < permissionCalls.size() ? permissionCalls.set(requestCode, null) : null;
        if (store != null) {
            // An empty grantResults, which Android gives when the request is cancelled, counts as
            // denied; granted answers status 0 and denied answers status 1.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            store.onResult(BaseApi.buildResult("authorize", granted ? 0 : 1, null));
        }
    }

    /**
     * The layer over the game where its ads show.
     */
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The WebView resumes before the modules, and onPause mirrors this by pausing the modules
     * before the WebView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        for (BaseApi module : modules) {
            module.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (BaseApi module : modules) {
            module.onPause();
        }
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Modules are destroyed while the WebView still exists; the WebView goes last.
        for (BaseApi module : modules) {
            module.onDestroy();
        }
        webView.destroy();
        super.onDestroy();
    }

    /**
     * What the page calls; calls arrive on the WebView's thread and are answered on the main one.
     */
    public class JsBridge {
        /**
         * Reposting puts each call onto the main looper in the order the page made it, and invoke
         * and the modules run there.
         */
        @JavascriptInterface
        public void invoke(final String api, final String params, final String callbackId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LetoActivity.this.invoke(api, params, callbackId);
                }
            });
        }
    }
}
