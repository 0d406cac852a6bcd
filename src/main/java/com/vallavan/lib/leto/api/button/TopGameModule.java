/*
 * Manages TopGame views that are attached to the current Activity at the request of the hosted
 * script side, keyed by the caller's buttonId. createTopGame attaches a view and records it, and
 * show, hide and destroy look the view up by the same id and do nothing for an unknown id. show
 * asks the view to load first and makes it visible only when loading finishes, so the reply to
 * show arrives before the view appears. Each handler answers through the SessionStore with code 0,
 * or 1 when the data string is not valid JSON.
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
import com.vallavan.lib.leto.util.FloatViewHelper;
import com.vallavan.lib.leto.widget.TopGame;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(names = {"createTopGame", "TopGame_show", "TopGame_hide", "TopGame_destroy"})
public class TopGameModule extends BaseModule {
    private AppConfig appInfo;
    // Views created by createTopGame, keyed by buttonId. show, hide and destroy act only on ids
    // stored here.
    private Map<Integer, TopGame> topGames = new HashMap<Integer, TopGame>();


    public TopGameModule(Context context, AppConfig appInfo) {
        super(context);
        this.appInfo = appInfo;
    }


    // buttonId defaults to 0 through optInt when it is missing, and a repeated id replaces the map
    // entry. Unlike the button modules, no click listener is set here. The Activity cast requires
    // an Activity context.
    public void createTopGame(String event, String data, SessionStore sm) {
        try {
            JSONObject buttonOptions = new JSONObject(data);
            int buttonId = buttonOptions.optInt("buttonId");
            TopGame topGame = FloatViewHelper.attachTopGame((Activity) context, appInfo, buttonOptions, null);
            topGames.put(buttonId, topGame);
            topGame.setTag(buttonId);
            sm.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sm.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }


    // Code 0 is returned right after load is started, not after onLoaded. If loading never calls
    // back, the view keeps its current visibility.
    public void show(String event, String data, SessionStore sm) {
        try {
            JSONObject buttonOptions = new JSONObject(data);
            int buttonId = buttonOptions.optInt("buttonId");
            if (topGames.containsKey(buttonId)) {
                TopGame topGame = topGames.get(buttonId);
                // the view only becomes visible once the top game has loaded
                topGame.load(new TopGame.LoadListener() {
                    @Override
                    public void onLoaded() {

                        topGame.setVisibility(View.VISIBLE);
                    }
                });
            }
            sm.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sm.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }


    // Detaches the view from its parent and forgets the id. A missing id still yields code 0.
    public void destroy(String event, String data, SessionStore sm) {
        try {
            JSONObject buttonOptions = new JSONObject(data);
            int buttonId = buttonOptions.optInt("buttonId");
            if (topGames.containsKey(buttonId)) {
                TopGame topGame = topGames.get(buttonId);
                ViewGroup viewGroup = (ViewGroup) topGame.getParent();
                viewGroup.removeView(topGame);
                topGames.remove(buttonId);
            }
            sm.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sm.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }


    // Uses INVISIBLE, so the view keeps its place in the layout and can be shown again by its id.
    public void hide(String event, String data, SessionStore sm) {
        try {
            JSONObject buttonOptions = new JSONObject(data);
            int buttonId = buttonOptions.optInt("buttonId");
            if (topGames.containsKey(buttonId)) {
                TopGame topGame = topGames.get(buttonId);
                topGame.setVisibility(View.INVISIBLE);
            }
            sm.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            sm.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }
}
