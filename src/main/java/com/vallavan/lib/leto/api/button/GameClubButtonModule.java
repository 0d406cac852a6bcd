/*
 * Places floating buttons over the host Activity and lets script code destroy, hide or show them
 * by a numeric buttonId, with taps reported back as onWXButtonTap events. The buttons map ties
 * each id to its view and is the state that every handler reads. Creation stores the id in the
 * view's tag so that onClick can recover it. Calls for an unknown id change nothing but still
 * report success, while a parameter string that is not JSON reports status 1.
 */
package com.vallavan.lib.leto.api.button;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.ApiModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.util.FloatViewHelper;
import com.vallavan.lib.leto.widget.WXButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {
        "createGameClubButton",
        "GameClubButton_destroy",
        "GameClubButton_hide",
        "GameClubButton_show"
})
public class GameClubButtonModule extends ApiModule implements View.OnClickListener {
    private AppConfig appConfig;
    // Keyed by buttonId; a later create with the same id replaces the mapping, and the earlier
    // view stays in its parent, out of reach of destroy, hide and show.
    private Map<Integer, WXButton> buttons = new HashMap<>();

    public GameClubButtonModule(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
    }

    public void createGameClubButton(String event, String param, SessionStore store) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // optInt yields 0 when buttonId is absent or cannot be converted to a number, so all
            // such calls share id 0.
            int buttonId = jsonObject.optInt("buttonId");
            // The context must be an Activity; otherwise this cast throws a ClassCastException,
            // which the JSONException catch below does not handle.
            WXButton btn = FloatViewHelper.attachWxButton(((Activity) context), appConfig, jsonObject, null);
            buttons.put(buttonId, btn);
            // The tag holds the boxed id that onClick unboxes; a view without it would make that
            // cast fail.
            btn.setTag(buttonId);
            btn.setOnClickListener(this);
            store.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            store.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    public void destroy(String event, String param, SessionStore store) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            int buttonId = jsonObject.optInt("buttonId");
            if (buttons.containsKey(buttonId)) {
                WXButton wxButton = buttons.get(buttonId);
                // The view is removed from its current parent before its map entry is dropped, so
                // a second destroy for the same id finds nothing and still reports success.
                ViewGroup vg = (ViewGroup) wxButton.getParent();
                vg.removeView(wxButton);
                buttons.remove(buttonId);
            }
            store.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            store.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    public void hide(String event, String param, SessionStore store) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            int buttonId = jsonObject.optInt("buttonId");
            if (buttons.containsKey(buttonId)) {
                WXButton wxButton = buttons.get(buttonId);
                // INVISIBLE keeps the button's layout space, unlike GONE, so show restores it in
                // place.
                wxButton.setVisibility(View.INVISIBLE);
            }
            store.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            store.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    public void show(String event, String param, SessionStore store) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            int buttonId = jsonObject.optInt("buttonId");
            if (buttons.containsKey(buttonId)) {
                WXButton wxButton = buttons.get(buttonId);
                wxButton.setVisibility(View.VISIBLE);
            }
            store.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            store.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Reads back the id that createGameClubButton stored in the tag.
            int buttonId = (int) v.getTag();
            JSONObject data = new JSONObject();
            data.put("buttonId", buttonId);
            // A JSONException from put is swallowed, and in that case no tap event is sent.
            dispatchTap("onWXButtonTap", data);
        } catch (JSONException e) {
        }

    }

    // Requires the context to be a LetoActivity; the payload is the serialized {"buttonId": id}
    // object.
    private void dispatchTap(String event, JSONObject data) {
        ((LetoActivity) context).dispatchEvent(event, data.toString(), 0);
    }
}
