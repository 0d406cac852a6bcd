/*
 * Creates and controls floating user-info buttons for the hosted script side, tracked in a map
 * keyed by the caller's buttonId. Creating a button attaches it to the current Activity, tags it
 * with its id and listens for taps. show, hide and destroy change or remove a button by its id,
 * and an unknown id still counts as success. A tap sends an onWXButtonTap event through the
 * hosting LetoActivity, and its payload carries the id, a fixed userInfo object and empty rawData,
 * signature, encryptedData and iv fields. Handlers reply with code 0, or 1 when the data string is
 * not valid JSON.
 */
package com.vallavan.lib.leto.api.button;

import android.app.Activity;
import android.content.Context;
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

@ApiMethod(names = {"createUserInfoButton", "UserInfoButton_destroy", "UserInfoButton_hide", "UserInfoButton_show"})
public class UserInfoButtonModule extends BaseModule implements View.OnClickListener {
    private AppConfig appInfo;
    // Buttons keyed by buttonId. createUserInfoButton fills it and destroy removes entries.
    private Map<Integer, WXButton> buttons = new HashMap<Integer, WXButton>();


    public UserInfoButtonModule(Context context, AppConfig appInfo) {
        super(context);
        this.appInfo = appInfo;
    }

    // Parses data, attaches a button through FloatViewHelper (which needs an Activity context) and
    // stores it under buttonId, or 0 when that key is absent.
    public void createUserInfoButton(String event, String data, SessionStore sm) {
        try {
            JSONObject buttonOptions = new JSONObject(data);
            int buttonId = buttonOptions.optInt("buttonId");
            WXButton button = FloatViewHelper.attachWxButton((Activity) context, appInfo, buttonOptions, null);
            buttons.put(buttonId, button);
            button.setTag(buttonId);
            // Registering this module as the listener sends every tap from these buttons to
            // onClick, which finds the id through the tag set just above.
            button.setOnClickListener(this);
            sm.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sm.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }


    // Removes the view from its parent before dropping it from the map, so the button leaves the
    // screen and later calls with that id do nothing.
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


    // Sets INVISIBLE rather than removing the view, so show can bring it back.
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

    // The payload combines the tapped id with a constant profile. For buttonId 2 it is
    // {"buttonId": 2, "userInfo": {"nickName": "test", ..., "gender": 0, "language": "en"},
    // "rawData": "", ...}, and no real user data is read.
    @Override
    public void onClick(View view) {
        try {
            // The tag set at creation is an Integer and is unboxed here.
            int buttonId = (int) view.getTag();
            JSONObject userInfoBean = new JSONObject();
            userInfoBean.put("buttonId", buttonId);
            JSONObject userInfo = new JSONObject();
            userInfo.put("nickName", "test");
            userInfo.put("avatarUrl", "");
            userInfo.put("gender", 0);
            userInfo.put("country", "test");
            userInfo.put("province", "test");
            userInfo.put("city", "test");
            userInfo.put("language", "en");
            userInfoBean.put("userInfo", userInfo);
            userInfoBean.put("rawData", "");
            userInfoBean.put("signature", "");
            userInfoBean.put("encryptedData", "");
            userInfoBean.put("iv", "");
            dispatchEvent("onWXButtonTap", userInfoBean);
        } catch (JSONException e) {

        }
    }

    // Casts context to LetoActivity, so this path needs that Activity as its host.
    private void dispatchEvent(String event, JSONObject data) {
        ((LetoActivity) context).dispatchEvent(event, data.toString(), 0);

    }
}
