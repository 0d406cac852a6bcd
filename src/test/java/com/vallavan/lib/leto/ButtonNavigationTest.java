/*
 * Robolectric tests that open a game through GameScreen and call its SDK methods by name with JSON
 * options. Each test checks the JSON answer and what appears in the activity's view tree or among
 * the started activities. WebView is shadowed by RecordingWebView, and the tests read back the
 * events the game received through screen.events. find searches depth-first and returns the first
 * view of a type, so a test must remove one view before looking for the next of the same type.
 * nextStarted waits for the next started intent and consumes it.
 */
package com.vallavan.lib.leto;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.api.button.GuessYouLikeModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.widget.TopGame;
import com.vallavan.lib.leto.widget.WXButton;
import com.vallavan.lib.minigame.MiniGameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;

import static com.pelnefen.game.base.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The on-screen buttons, guess-you-like, settings and going to another game, from an opened game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ButtonNavigationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static <T extends View> T find(View view, Class<T> type) {
        // The type check runs before descending, so a matching ViewGroup is returned itself rather
        // than one of its children.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent nextStarted() throws Exception {
        // peek leaves the intent queued; get then removes it, so the next call sees the next
        // start.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void buttons_areShownHiddenAndDestroyed_andATapSendsTheGameItsEvent() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        View decor = screen.activity.getWindow().getDecorView();
        // Each pair holds a create method and the name that is both the button's text and the
        // prefix of its show, hide and destroy calls.
        String[][] kinds = {{"createGameClubButton", "GameClubButton"}, {"createOpenSettingButton", "OpenSettingButton"},
                {"createUserInfoButton", "UserInfoButton"}, {"createFeedbackButton", "FeedbackButton"}};
        for (int id = 0; id < kinds.length; id++) {
            // buttonId equals the loop index, which also counts the tap events seen before this
            // round.
            String options = "{\"buttonId\":" + id + ",\"type\":\"text\",\"text\":\"" + kinds[id][1] + "\",\"style\":{\"left\":10,\"top\":20,\"width\":100,\"height\":40}}";
            assertEquals(kinds[id][0] + ":ok", screen.call(kinds[id][0], options).getString("errMsg"));
            WXButton button = find(decor, WXButton.class);
            assertEquals(kinds[id][1], button.getText().toString());
            // The width of 100 in the options is scaled by screen density, and a delta of 1 allows
            // for rounding.
            assertEquals(100 * screen.activity.getResources().getDisplayMetrics().density, button.getLayoutParams().width, 1);

            String param = "{\"buttonId\":" + id + "}";
            assertEquals(kinds[id][1] + "_hide:ok", screen.call(kinds[id][1] + "_hide", param).getString("errMsg"));
            // Hide makes the button invisible but keeps it in the layout.
            assertEquals(View.INVISIBLE, button.getVisibility());
            screen.call(kinds[id][1] + "_show", param);
            assertEquals(View.VISIBLE, button.getVisibility());

            button.performClick();
            final int tapped = id + 1;
            // Each tap adds one onWXButtonTap event, so after this tap there are id + 1, and the
            // newest carries this buttonId.
            await(() -> screen.events("onWXButtonTap").size() == tapped);
            assertEquals(id, screen.events("onWXButtonTap").get(id).getInt("buttonId"));

            assertEquals(kinds[id][1] + "_destroy:ok", screen.call(kinds[id][1] + "_destroy", param).getString("errMsg"));
            assertNull(button.getParent());
            // Destroy detaches the button, which lets the next round's find pick the new one.
            assertNull(find(decor, WXButton.class));
        }
        // The tap event of button id 2, the user-info kind, carries the user's info with the
        // nickname test.
        assertEquals("test", screen.events("onWXButtonTap").get(2).getJSONObject("userInfo").getString("nickName"));
    }

    @Test
    public void getSettingAndOpenSetting_answer() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        JSONObject setting = screen.call("getSetting", "{}");
        assertEquals("getSetting:ok", setting.getString("errMsg"));
        // Only the user-info scope is granted; recording is reported as not granted.
        assertTrue(setting.getJSONObject("authSetting").getBoolean("scope.userInfo"));
        assertFalse(setting.getJSONObject("authSetting").getBoolean("scope.record"));
        assertEquals("openSetting:ok", screen.call("openSetting", "{}").getString("errMsg"));
    }

    @Test
    public void topGame_showsTheFirstTopGame_andATapOpensIt() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        assertEquals("createTopGame:ok", screen.call("createTopGame", "{\"buttonId\":1,\"style\":{\"left\":0,\"top\":0}}").getString("errMsg"));
        TopGame topGame = find(screen.activity.getWindow().getDecorView(), TopGame.class);
        // The top game view is created hidden and is filled only after show.
        assertEquals(View.INVISIBLE, topGame.getVisibility());
        screen.call("TopGame_show", "{\"buttonId\":1}");
        // The test waits because the view is shown asynchronously.
        await(() -> topGame.getVisibility() == View.VISIBLE);
        assertEquals("Star Jump", topGame.getText().toString());

        topGame.performClick();
        Intent opened = nextStarted();
        // A tap starts the game the view shows, by its app id.
        assertEquals("1001", opened.getStringExtra("app_id"));

        screen.call("TopGame_hide", "{\"buttonId\":1}");
        assertEquals(View.INVISIBLE, topGame.getVisibility());
        screen.call("TopGame_destroy", "{\"buttonId\":1}");
        assertNull(topGame.getParent());
    }

    @Test
    public void guessYouLike_listsTheGames_andATapOpensOne() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        assertEquals("createGuessYouLike:ok", screen.call("createGuessYouLike", "{}").getString("errMsg"));
        RecyclerView list = find(screen.activity.getWindow().getDecorView(), RecyclerView.class);
        // The list is created as GONE, unlike the buttons, which hide as INVISIBLE.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("GuessYouLike_show:ok", screen.call("GuessYouLike_show", "{}").getString("errMsg"));
        await(() -> list.getVisibility() == View.VISIBLE);
        // Advances the main looper 100 ms so delayed work runs before the item count and children
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(10, list.getAdapter().getItemCount());
        // Reads the second row; its name view's id is looked up by resource name.
        TextView name = list.getChildAt(1).findViewById(MResource.getIdByName(app, "R.id.tv_game_name"));
        assertEquals("Racer", name.getText().toString());

        list.getChildAt(1).performClick();
        Intent opened = nextStarted();
        // The opened game records the current game as its source.
        assertEquals("1003", opened.getStringExtra("app_id"));
        assertEquals("1001", opened.getStringExtra("src_app_id"));

        screen.call("GuessYouLike_hide", "{}");
        assertEquals(View.GONE, list.getVisibility());
        screen.call("GuessYouLike_destroy", "{}");
        assertNull(list.getParent());
    }

    @Test
    public void guessYouLike_destroyedTwice_answersOkBothTimes() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        screen.call("createGuessYouLike", "{}");
        assertEquals("GuessYouLike_destroy:ok", screen.call("GuessYouLike_destroy", "{}").getString("errMsg"));
        // A second destroy of a list that is already destroyed still answers ok.
        assertEquals("GuessYouLike_destroy:ok", screen.call("GuessYouLike_destroy", "{}").getString("errMsg"));
    }

    @Test
    public void guessYouLike_shownBeforeTheConfigIsLoaded_showsTheGamesOnceItIs() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        AppConfig config = new AppConfig("1001", "player");
        // Show is called while the config is not yet loaded, through a session that has no
        // callback id.
        new GuessYouLikeModule(screen.activity, config).show("GuessYouLike_show", "{}", new SessionStore() {
            public String getCallbackId() { return null; }
            public String getUserId() { return "player"; }
            public void onResult(String result) { }
        });
        // Marking the config loaded and notifying its listeners lets the pending show go on.
        config.setLoaded(true);
        config.notifyListeners();
        RecyclerView list = find(screen.activity.getWindow().getDecorView(), RecyclerView.class);
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void navigateToAnotherGame_backToTheFirst_orToTheGameCenter() throws Exception {
        // Opening through Leto leaves a started intent, which GameScreen.started picks up.
        Leto.getInstance().jumpGameWithGameInfo(app, null, "1001", GameScreen.gameInfo("1001"), null);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        GameScreen first = GameScreen.started();
        // The first game was not reached from another game, so there is nothing to go back to.
        assertEquals("navigateBackMiniProgram:cancel No back entry mini app", first.call("navigateBackMiniProgram", "{}").getString("errMsg"));

        assertEquals("navigateToMiniProgram:ok", first.call("navigateToMiniProgram", "{\"appId\":\"1002\"}").getString("errMsg"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        GameScreen second = GameScreen.started();
        assertEquals("1002", second.activity.getIntent().getStringExtra("app_id"));
        assertEquals("navigateBackMiniProgram:ok", second.call("navigateBackMiniProgram", "{}").getString("errMsg"));
        // Going back starts the first game again by its index URI, naming 1002 as the source.
        Intent back = nextStarted();
        assertEquals("mgc.game.box://mgc.com/1001/index.html", back.getDataString());
        assertEquals("1002", back.getStringExtra("src_app_id"));

        assertEquals("navigateToMoreMiniProgram:ok", second.call("navigateToMoreMiniProgram", "{}").getString("errMsg"));
        // The game center is opened with the current game as its source.
        Intent center = nextStarted();
        assertEquals("1002", center.getStringExtra("src_app_id"));
        // Starting MiniGameActivity from that intent checks that it sets up with those extras.
        Robolectric.buildActivity(MiniGameActivity.class, center).setup();

        // an unknown id opens a random game of the first game's guess-you-like list
        Backend backend = TestBackend.start();
        // TestBackend.start is called again for its request log and also reapplies the SDK
        // settings; the last game-info request is then checked.
        assertEquals("navigateToMiniProgram:ok", first.call("navigateToMiniProgram", "{\"appId\":\"9999\"}").getString("errMsg"));
        List<String> infos = new ArrayList<>(backend.requests);
        infos.removeIf(r -> !r.startsWith("/api/v7/game/gameInfo"));
        // The last game-info request is not for the unknown id, so a different game was opened.
        assertFalse(infos.get(infos.size() - 1).contains("\"game_id\":\"9999\""));
    }
}
