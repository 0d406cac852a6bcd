/*
 * Keeps floating buttons attached to the host activity, keyed by an integer buttonId taken from
 * each JSON payload, and turns taps on them into events sent back to the page. Each handler parses
 * the payload, then adds, removes or changes the visibility of a button in the buttons map. It
 * reports code 0 through the session store on success, or code 1 when the JSON cannot be parsed.
 * Creating a button stores its id as the view tag, and onClick reads that tag to build the
 * outgoing "onWXButtonTap" event. The context must be an Activity for creation and a LetoActivity
 * for dispatching events.
 */
package com.vallavan.lib.leto.api.feedback;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.BaseApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.util.FloatViewHelper;
import com.vallavan.lib.leto.widget.WXButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {"createFeedbackButton", "FeedbackButton_destroy", "FeedbackButton_hide", "FeedbackButton_show"})
public class FeedbackButtonApi extends BaseApi implements View.OnClickListener {

    private AppConfig gameRuntime;
    // Maps each id to the button view currently attached for it, so there is at most one live
    // button per id.
    private Map<Integer, WXButton> buttons = new HashMap<>();

    public FeedbackButtonApi(Context mContext, AppConfig gameRuntime) {
        super(mContext);
        this.gameRuntime = gameRuntime;
    }

    public void createFeedbackButton(final String event, final String data, SessionStore sessionStore) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing buttonId reads as 0, so all such calls share the id 0.
            int buttonId = jsonObject.optInt("buttonId");
            WXButton button = FloatViewHelper.attachWxButton((Activity) mContext, gameRuntime, jsonObject, null);
            // put returns the previous button for this id, and that button is detached so that
            // only the newest one stays on screen.
            WXButton old = buttons.put(buttonId, button);
            if (old != null) {
                ((ViewGroup) old.getParent()).removeView(old);
            }
            // The boxed id stored here is what onClick casts back to int, so every button created
            // here carries a tag.
            button.setTag(buttonId);
            button.setOnClickListener(this);
            sessionStore.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sessionStore.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    public void destroy(final String event, final String data, SessionStore sessionStore) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int buttonId = jsonObject.optInt("buttonId");
            // Unknown ids are not an error: the call still answers with code 0.
            if (buttons.containsKey(buttonId)) {
                WXButton button = buttons.get(buttonId);
                ((ViewGroup) button.getParent()).removeView(button);
                // The entry is dropped only after the view is detached, so the map and the view
                // tree stay in step.
                buttons.remove(buttonId);
            }
            sessionStore.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sessionStore.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    public void hide(final String event, final String data, SessionStore sessionStore) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int buttonId = jsonObject.optInt("buttonId");
            if (buttons.containsKey(buttonId)) {
                WXButton button = buttons.get(buttonId);
                // INVISIBLE keeps the button's layout space and its map entry, so show can bring
                // it back without recreating it.
                button.setVisibility(View.INVISIBLE);
            }
            sessionStore.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sessionStore.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    public void show(final String event, final String data, SessionStore sessionStore) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int buttonId = jsonObject.optInt("buttonId");
            if (buttons.containsKey(buttonId)) {
                WXButton button = buttons.get(buttonId);
                button.setVisibility(View.VISIBLE);
            }
            sessionStore.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sessionStore.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int buttonId = (int) view.getTag();
            JSONObject reponse = new JSONObject();
            reponse.put("buttonId", buttonId);
            // For a button created with id 3 the event data is {"buttonId":3}.
            sendEvent("onWXButtonTap", reponse);
        } catch (JSONException e) {

        }
    }

    // The third argument 0 is passed through as given; the cast requires the context to be a
    // LetoActivity.
    private void sendEvent(String event, JSONObject data) {
        ((LetoActivity) mContext).dispatchEvent(event, data.toString(), 0);
    }
}
