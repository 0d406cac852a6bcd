package com.vallavan.lib.leto.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vallavan.lib.leto.interfaces.SessionStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the game's API modules. LetoActivity creates each module with the game screen as
 * its context, calls onCreate, passes on resume, pause and destroy, and calls the method that a
 * game's call names with (event, params, SessionStore); the module hands its result back through
 * the store. BaseModule, ApiModule, AbsModule and AbsLetoAPI are other names of this class.
 */
public abstract class BaseApi {
    /**
     * One main-thread handler, shared by every module as both handler and mainHandler.
     */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());
    protected Context context;
    protected Context mContext;
    /**
     * Despite the name, this holds the same context as the other two fields, the game screen, not
     * the application context.
     */
    protected Context appContext;
    protected Handler handler = HANDLER;
    protected Handler mainHandler = HANDLER;
    protected PermissionRequester permissionRequester;

    /**
     * Asks the user for an Android permission and answers the game's call in the store once it is
     * granted or denied; the game screen hands its own to each module.
     */
    public interface PermissionRequester {
        void requestPermission(String permission, SessionStore store);
    }

    public BaseApi(Context context) {
        this.context = context;
        this.mContext = context;
        this.appContext = context;
    }

    public void setPermissionRequester(PermissionRequester permissionRequester) {
        this.permissionRequester = permissionRequester;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A call's result as the page reads it: data (or {}) with errMsg "event:ok", "event:fail" or
     * "event:cancel" for status 0, 1 or 2, followed by any errMsg that data already holds.
     */
    public static String buildResult(String event, int status, JSONObject data) {
        // A given data object is changed in place and returned as the result.
        JSONObject result = data != null ? data : new JSONObject();
        // Any status other than 0 or 1 gives "cancel".
        String errMsg = event + ":" + (status == 0 ? "ok" : status == 1 ? "fail" : "cancel");
        try {
            // For example, ("getLocation", 1, {"errMsg":"no gps"}) gives
            // {"errMsg":"getLocation:fail no gps"}.
            result.put("errMsg", result.has("errMsg") ? errMsg + " " + result.optString("errMsg") : errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public void invokeCallback(SessionStore store, String event, int status, JSONObject data) {
        // store must not be null; the result goes to it as a JSON string.
        store.onResult(buildResult(event, status, data));
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        // A subclass overriding onDestroy has to call super, or release won't run.
        release();
    }

    public void release() {
    }
}
