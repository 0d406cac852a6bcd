package com.vallavan.lib.leto;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.pelnefen.game.base.request.GameInfoLoader;
import com.vallavan.lib.leto.main.LetoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import static com.pelnefen.game.base.TestBackend.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game opened from the backend stand-in through Leto, as the game center opens one, and its page's
 * side of the bridge. Test classes that use it run with @Config(shadows = RecordingWebView.class).
 */
public class GameScreen {
    public final LetoActivity activity;
    public final WebView webView;
    private final RecordingWebView page;
    private final LetoActivity.JsBridge bridge;
    private int nextId;

    GameScreen(LetoActivity activity) {
        this.activity = activity;
        this.webView = find(activity.getWindow().getDecorView());
        this.page = Shadow.extract(webView);
        this.bridge = (LetoActivity.JsBridge) page.getJavascriptInterface("LetoJsBridge");
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static GameModel gameInfo(String gameId) throws Exception {
        TestBackend.start();
        final GameModel[] game = new GameModel[1];
        GameInfoLoader.fetchGameInfo(RuntimeEnvironment.getApplication(), gameId, new GameInfoLoader.GameInfoCallback() {
            public void onSuccess(GameModel info) {
                game[0] = info;
            }

            public void onFail(String code, String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> game[0] != null);
        return game[0];
    }

    /** Jumps to the game and returns what the listener heard: "downloaded", "launched", or the error. */
    public static List<String> jump(GameModel game) throws Exception {
        final List<String> heard = new ArrayList<>();
        Leto.getInstance().jumpGameWithGameInfo(RuntimeEnvironment.getApplication(), "host", String.valueOf(game.getId()), game,
                new IJumpListener() {
                    public void onDownloaded(String gameId) {
                        heard.add("downloaded " + gameId);
                    }

                    public void onLaunched() {
                        heard.add("launched");
                    }

                    public void onError(JumpError error, String message) {
                        heard.add(error.name());
                    }
                });
        await(() -> heard.contains("launched") || heard.size() > 0 && !heard.get(0).startsWith("downloaded"));
        return heard;
    }

    /** Builds the game screen that the last jump started. */
    public static GameScreen started() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return new GameScreen(Robolectric.buildActivity(LetoActivity.class, intent).setup().get());
    }

    public static GameScreen open(String gameId) throws Exception {
        jump(gameInfo(gameId));
        return started();
    }

    /** Calls the API as the page does and returns the result it hears. */
    public JSONObject call(String api, String params) throws Exception {
        return result(send(api, params));
    }

    /** Calls the API as the page does and returns the call's id, without waiting. */
    public String send(String api, String params) {
        String id = String.valueOf(nextId++);
        bridge.invoke(api, params, id);
        return id;
    }

    /** The result that the page hears for the call of that id. */
    public JSONObject result(final String id) throws Exception {
        final Object[] result = new Object[1];
        await(() -> {
            for (JSONArray args : sent("onLetoResult")) {
                if (id.equals(args.getString(0))) {
                    result[0] = new JSONObject(args.getString(1));
                    return true;
                }
            }
            return false;
        });
        return (JSONObject) result[0];
    }

    /** The data of each event of that name that the page has heard so far. */
    public List<JSONObject> events(String event) throws Exception {
        List<JSONObject> data = new ArrayList<>();
        for (JSONArray args : sent("onLetoEvent")) {
            if (event.equals(args.getString(0))) {
                data.add(new JSONObject(args.getString(1)));
            }
        }
        return data;
    }

    private List<JSONArray> sent(String function) throws Exception {
        List<JSONArray> calls = new ArrayList<>();
        for (String script : new ArrayList<>(page.scripts)) {
            if (script.startsWith(function + "(")) {
                calls.add(new JSONArray("[" + script.substring(function.length() + 1, script.length() - 1) + "]"));
            }
        }
        return calls;
    }
}
