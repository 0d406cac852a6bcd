/*
 * Walks through the host's flow and prints what it sees instead of asserting. It starts the test
 * backend, initialises the manager and starts the game center, then builds that activity from the
 * queued intent. It then waits until a view reading "Star Jump" appears and prints the banners and
 * categories of the stored game list. Finally it clicks that row's progressView and builds the
 * game screen the click started.
 */
package com.vallavan.lib.leto;

import android.app.Application;
import android.view.View;

import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.bean.BannerModel;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.GameTypeModel;
import com.pelnefen.game.base.bean.MinigameResultBean;
import com.pelnefen.game.base.util.GameUtil;
import com.vallavan.lib.minigame.MiniGameActivity;
import com.vallavan.lib.minigame.MiniGameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part, run under Robolectric: starts the SDK, opens the game center against the
 * backend stand-in, prints what it shows, and taps a game's play button to open the game.
 * Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        // The backend must be up before the game center starts, since the center loads its list
        // from it.
        System.out.println("backend stand-in at " + TestBackend.start().url());
        final Application app = RuntimeEnvironment.getApplication();
        MiniGameManager.init(app).startGameCenter(app, "host", "pages/index", "portrait");
        // Builds the center from the intent that startGameCenter queued.
        MiniGameActivity center = Robolectric.buildActivity(MiniGameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        final View screen = center.getWindow().getDecorView();
        final ArrayList<View> star = new ArrayList<>();
        // Each poll adds any matching views to star; the wait ends once at least one is found.
        TestBackend.await(() -> {
            screen.findViewsWithText(star, "Star Jump", View.FIND_VIEWS_WITH_TEXT);
            return !star.isEmpty();
        });

        // the list the screen shows, as it keeps it
        MinigameResultBean shown = GameUtil.loadGameList(app);
        for (BannerModel banner : shown.getBanners()) {
            System.out.println("banner (type " + banner.getBanner_type() + "): " + banner.getTitle());
        }
        for (GameTypeModel category : shown.getGames()) {
            StringBuilder games = new StringBuilder();
            for (GameModel game : category.getGameList()) {
                // A separator goes before every name except the first.
                games.append(games.length() > 0 ? ", " : "").append(game.getName());
            }
            System.out.println("category " + category.getName() + " (" + category.getCount() + " games): " + games);
        }

        // The text's parent is the game's row, which holds the play button.
        View row = (View) star.get(0).getParent();
        // The button is looked up by resource name at run time through getIdentifier.
        row.findViewById(app.getResources().getIdentifier("progressView", "id", app.getPackageName())).performClick();
        // peek rather than get, so that started() can still take the intent.
        TestBackend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        GameScreen game = GameScreen.started();
        System.out.println("tapped Star Jump: game " + game.activity.getIntent().getStringExtra("app_id")
                + " opened, showing " + shadowOf(game.webView).getLastLoadedUrl());
    }
}
