/*
 * Serves settings-related calls from the hosted script side and manages the floating buttons
 * created for them. getSetting reports a fixed map of scope grants in which only the record scope
 * follows a real permission check, while openSetting just reports success. Created buttons are
 * stored in a map keyed by the caller's buttonId, and the show, hide and destroy handlers look
 * them up there. Each button is tagged with its id, so a tap can be reported back through the
 * hosting LetoActivity as an onWXButtonTap event. Every handler answers through the SessionStore
 * with code 0, or 1 when its JSON input fails to parse.
 */
package com.vallavan.lib.leto.api.button;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.BaseModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.util.FloatViewHelper;
import com.vallavan.lib.leto.widget.WXButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(names = {"getSetting", "openSetting", "createOpenSettingButton", "OpenSettingButton_show", "OpenSettingButton_hide", "OpenSettingButton_destroy"})
public class OpenSettingModule extends BaseModule implements View.OnClickListener {
    // Passed to FloatViewHelper each time a button is attached.
    private AppConfig appInfo;
    // Live buttons keyed by the caller-chosen buttonId. An entry is added on create and removed on
    // destroy, and show and hide act only on ids present here.
    private Map<Integer, WXButton> buttons = new HashMap<Integer, WXButton>();


    public OpenSettingModule(Context context, AppConfig appInfo) {
        super(context);
        this.appInfo = appInfo;
    }


    // Builds {"authSetting": {...}} with eight scope flags and returns it with code 0. On API 23
    // and above, scope.record is true only when RECORD_AUDIO is granted. Every other scope, and
    // all eight below API 23, are reported as true.
    public void getSetting(String event, String data, SessionStore sm) {

        JSONObject obj = new JSONObject();
        try {
            JSONObject authSetting = new JSONObject();
            // Runtime permissions exist only from API 23 (M), so below it the record scope is
            // simply reported as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                authSetting.put("scope.userInfo", true);
                authSetting.put("scope.userLocation", true);
                authSetting.put("scope.address", true);
                authSetting.put("scope.invoiceTitle", true);
                authSetting.put("scope.werun", true);
                // only the record scope reflects a real runtime permission check
                if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED)
                    authSetting.put("scope.record", true);
                else
                    authSetting.put("scope.record", false);
                authSetting.put("scope.writePhotosAlbum", true);
                authSetting.put("scope.camera", true);

            } else {
                authSetting.put("scope.userInfo", true);
                authSetting.put("scope.userLocation", true);
                authSetting.put("scope.address", true);
                authSetting.put("scope.invoiceTitle", true);
                authSetting.put("scope.werun", true);
                authSetting.put("scope.record", true);
                authSetting.put("scope.writePhotosAlbum", true);
                authSetting.put("scope.camera", true);

            }
            // The catch below is reached only if a put throws JSONException, and it then returns
            // code 1 with no payload.
            obj.put("authSetting", authSetting);
            sm.onResult(buildResult(event, 0, obj));
        } catch (JSONException e) {
            {
                sm.onResult(buildResult(event, 1, null));
            }
            e.printStackTrace();
        }
    }

    // Replies with code 0 and no payload, and the data argument is not read.
    public void openSetting(String event, String data, SessionStore sm) {

        sm.onResult(buildResult(event, 0, null));
    }

    // Parses data as JSON, attaches a button to the current Activity and records it under
    // buttonId. optInt yields 0 when buttonId is absent, so "{}" registers the button under id 0,
    // and a repeated id replaces the earlier map entry.
    public void createOpenSettingButton(String event, String data, SessionStore sm) {
        try {
            JSONObject buttonOptions = new JSONObject(data);
            int buttonId = buttonOptions.optInt("buttonId");
            // context must be an Activity here, or the cast throws ClassCastException, which the
            // JSONException handler does not catch.
            WXButton button = FloatViewHelper.attachWxButton((Activity) context, appInfo, buttonOptions, null);
            buttons.put(buttonId, button);
            // The tag carries the id to onClick, which reads it back as an Integer.
            button.setTag(buttonId);
            // This module is the listener, so a tap on any of its buttons ends up in onClick.
            button.setOnClickListener(this);
            sm.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sm.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }


    // An unknown id is not an error, and the reply is still code 0. For a known id the view is
    // detached from its parent and the map entry is dropped, so later show or hide calls with that
    // id do nothing.
    public void destroy(String event, String data, SessionStore sm) {
        try {
            JSONObject buttonOptions = new JSONObject(data);
            int buttonId = buttonOptions.optInt("buttonId");
            if (buttons.containsKey(buttonId)) {
                WXButton button = buttons.get(buttonId);
                ViewGroup viewGroup = (ViewGroup) button.getParent();
                viewGroup.removeView(button);
                buttons.remove(buttonId);
            }
            sm.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sm.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }


    // INVISIBLE keeps the button's layout space, unlike GONE, and the button stays registered so
    // show can restore it.
    public void hide(String event, String data, SessionStore sm) {
        try {
            JSONObject buttonOptions = new JSONObject(data);
            int buttonId = buttonOptions.optInt("buttonId");
            if (buttons.containsKey(buttonId)) {
                WXButton button = buttons.get(buttonId);
                button.setVisibility(View.INVISIBLE);
            }
            sm.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sm.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }


    public void show(String event, String data, SessionStore sm) {
        try {
            JSONObject buttonOptions = new JSONObject(data);
            int buttonId = buttonOptions.optInt("buttonId");
            if (buttons.containsKey(buttonId)) {
                WXButton button = buttons.get(buttonId);
                button.setVisibility(View.VISIBLE);
            }
            sm.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sm.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    // Reports a tap as onWXButtonTap with payload {"buttonId": id}, so a button created with
    // buttonId 3 sends {"buttonId": 3}. A JSONException from put is ignored.
    @Override
    public void onClick(View view) {
        try {
            int buttonId = (int) view.getTag();
            JSONObject userInfo = new JSONObject();
            userInfo.put("buttonId", buttonId);

            dispatchEvent("onWXButtonTap", userInfo);
        } catch (JSONException e) {

        }
    }

    // Requires the context to be a LetoActivity, and sends the data as a JSON string.
    private void dispatchEvent(String event, JSONObject data) {
        ((LetoActivity) context).dispatchEvent(event, data.toString(), 0);

    }
}
