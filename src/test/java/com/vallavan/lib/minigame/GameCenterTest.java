/*
 * Drives the game center from the host's side. MiniGameManager.startGameCenter builds the intent,
 * and the test builds MiniGameActivity from it. The screen then fills from the test backend's game
 * list, or from a cached list saved beforehand. Assertions read shown views by resource id name
 * and by text. Taps and banner clicks launch intents that Robolectric records on the application,
 * and started() waits for the next one. Each test begins logged out, so login-gated paths start
 * from that state.
 */
package com.vallavan.lib.minigame;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.MgcLoginActivity;
import com.pelnefen.game.base.util.GameUtil;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.minigame.view.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Backend;

import static com.pelnefen.game.base.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game center as a host app opens it, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GameCenterTest {
    /**
     * Kept so tests can build URLs on the backend and redirect requests to it.
     */
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The banner and favourites tests depend on starting logged out.
        LoginControl.clearLogin();
    }

    /**
     * startGameCenter takes the host id, path and orientation in that order. The intent must carry
     * them under the three extras before the activity is built from it.
     */
    private MiniGameActivity openCenter() {
        MiniGameManager.init(app).startGameCenter(app, "host", "pages/index", "portrait");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Arrays.asList("portrait", "host", "pages/index"), Arrays.asList(intent.getStringExtra("app_orientation"),
                intent.getStringExtra("src_app_id"), intent.getStringExtra("src_app_path")));
        return Robolectric.buildActivity(MiniGameActivity.class, intent).setup().get();
    }

    /**
     * Depth-first walk that collects views of the type, in pre-order, which is screen order for
     * vertical lists. isShown also checks ancestors, so anything under a hidden parent is left
     * out.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        // The instanceof test is in the loop condition, so a leaf view gets zero iterations.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The texts of the shown views with that id name, in screen order. */
    private static List<String> texts(View root, String id) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            // The id is resolved by name at run time. A name with no resource gives 0, which
            // matches no view here.
            if (view.getId() == root.getResources().getIdentifier(id, "id", root.getContext().getPackageName())) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Throws IndexOutOfBoundsException when no view shows the text, which fails the test at that
     * point.
     */
    private static View view(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Taps the view of that id name in the row that shows the text. */
    private static void tap(View root, String text, String id) {
        ((ViewGroup) view(root, text).getParent()).findViewById(root.getResources().getIdentifier(
                id, "id", root.getContext().getPackageName())).performClick();
    }

    private Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        // Each poll takes one intent off the application's queue, so started returns the next
        // launch and consumes it.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void listsTheServersGames_playsOne_andThenShowsItAsRecentlyPlayed() throws Exception {
        final MiniGameActivity center = openCenter();
        final View screen = center.getWindow().getDecorView();
        // Two category titles mean the server list has been bound.
        await(() -> texts(screen, "title").size() == 2);
        assertEquals(1, views(screen, Banner.class).size());
        assertEquals(Arrays.asList("Casual", "Racing"), texts(screen, "title"));
        assertEquals(Arrays.asList("Star Jump", "Block Drop", "Fruit Match", "Bubble Pop", "Snake", "Tiles", "Jelly Fall",
                "Word Hunt", "Racer", "Coming Soon"), texts(screen, "tv_game_name"));
        assertEquals(Arrays.asList("更多"), texts(screen, "more_textview"));

        // Tapping Coming Soon only shows a toast; no screen is started.
        tap(screen, "Coming Soon", "progressView");
        assertEquals("该游戏暂未上线", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Racer launches LetoActivity for game 1003. When the center then refreshes, a
        // recently-played section led by Racer comes first, making three titles.
        tap(screen, "Racer", "progressView");
        Intent game = started();
        assertEquals(LetoActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1003", game.getStringExtra("app_id"));
        await(() -> texts(screen, "title").size() == 3);
        assertEquals(Arrays.asList("最近在玩的游戏", "Casual", "Racing"), texts(screen, "title"));
        assertEquals("Racer", texts(screen, "tv_game_name").get(0));

        // Leto's startGameCenter takes the orientation first, unlike MiniGameManager's, and still
        // opens MiniGameActivity.
        Leto.getInstance().startGameCenter(app, "landscape", "host", "pages/index");
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MiniGameActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("landscape", again.getStringExtra("app_orientation"));
    }

    @Test
    public void showsTheCachedList_thenAServerErrorsMessage_andStopsRefreshing() throws Exception {
        // The cached list has one category with one game, so it can be told apart from the
        // server's list.
        GameUtil.saveJson(app, "{\"banners\":[],\"games\":[{\"id\":\"1\",\"name\":\"Cached\",\"count\":1,"
                + "\"gameList\":[{\"id\":1002,\"name\":\"Block Drop\"}]}]}", GameUtil.MORE_GAME_LIST);
        // requestUrl is static. Pointing it at a path the backend doesn't serve makes the list
        // request fail, and the failure is shown as a Not Found toast.
        SdkApi.requestUrl = backend.url() + "/down/";
        final MiniGameActivity center = openCenter();
        final View screen = center.getWindow().getDecorView();
        await(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> texts(screen, "title").size() == 1);
        assertEquals(Arrays.asList("Cached"), texts(screen, "title"));
        assertEquals(Arrays.asList("Block Drop"), texts(screen, "tv_game_name"));
        // After the error, the cached list stays on screen and the refresh spinner is stopped.
        assertFalse(center.refreshLayout.isRefreshing());
    }

    @Test
    public void aBannerOpensTheLoginScreenOrItsGame() throws Exception {
        final View screen = openCenter().getWindow().getDecorView();
        await(() -> views(screen, Banner.class).size() == 1 && texts(screen, "title").size() == 2);
        Banner banner = views(screen, Banner.class).get(0);
        // Logged out, the banner click opens the login screen, and again after the looper is
        // advanced three seconds.
        banner.performClick();
        assertEquals(MgcLoginActivity.class.getName(), started().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        banner.performClick();
        assertEquals(MgcLoginActivity.class.getName(), started().getComponent().getClassName());
        LoginControl.saveUserToken("token");
        // With a token saved and no wait since the last click, the click only shows a toast and
        // starts nothing.
        banner.performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        LoginControl.clearLogin();

        // Logged out again and after another three-second advance, the click opens game 1001
        // directly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        banner.performClick();
        Intent game = started();
        assertEquals(LetoActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1001", game.getStringExtra("app_id"));
    }

    @Test
    public void moreOpensTheCategorysScreen_andMiniMoreActivityListsTheSameCategory() throws Exception {
        final View screen = openCenter().getWindow().getDecorView();
        await(() -> texts(screen, "more_textview").size() == 1);
        view(screen, "更多").performClick();
        Intent intent = started();
        final MiniGameCategoryActivity category = Robolectric.buildActivity(MiniGameCategoryActivity.class, intent).setup().get();
        await(() -> category.recyclerView.getAdapter() != null);
        // The category screen lists nine games. MiniMoreActivity, given the same extras, shows the
        // same nine.
        assertEquals(9, category.recyclerView.getAdapter().getItemCount());
        assertEquals("Casual", category.titleView.getText().toString());

        // Reusing the intent with a new class gives MiniMoreActivity the category screen's extras.
        intent.setClass(app, MiniMoreActivity.class);
        final MiniMoreActivity more = Robolectric.buildActivity(MiniMoreActivity.class, intent).setup().get();
        await(() -> more.listView.getAdapter() != null);
        assertEquals(9, more.listView.getAdapter().getCount());
        GameModel first = (GameModel) more.listView.getAdapter().getItem(0);
        assertEquals("Star Jump", first.getName());
        // The play count is only bounded, 80 to 100, not fixed.
        int players = Integer.parseInt(first.getPlay_num());
        assertTrue(players >= 80 && players <= 100);
    }

    @Test
    public void theFavouritesScreenListsTheUsersGames_andRemovesOne() throws Exception {
        // The records are saved under the current user id, which is the logged-out one here.
        String user = LoginControl.getUserId(app);
        for (String name : new String[]{"Racer", "Star Jump"}) {
            GameModel game = new GameModel();
            // Ids come from name length (Racer 5, Star Jump 9), so the two favourites have
            // distinct ids.
            game.setId(name.length());
            game.setName(name);
            GameUtil.saveGameRecord(app, user, GameUtil.USER_GAME_TYPE_FAVORITE, game);
        }
        GameModel played = new GameModel();
        played.setName("Block Drop");
        GameUtil.saveGameRecord(app, user, GameUtil.USER_GAME_TYPE_PLAY, played);

        view(openCenter().getWindow().getDecorView(), "我的游戏").performClick();
        MiniGameFavoriteActivity mine = Robolectric.buildActivity(MiniGameFavoriteActivity.class, started()).setup().get();
        final View favourites = mine.findViewById(mine.getResources().getIdentifier("favorite_list", "id", mine.getPackageName()));
        final View recent = mine.findViewById(mine.getResources().getIdentifier("recent_list", "id", mine.getPackageName()));
        await(() -> texts(favourites, "tv_game_name").size() == 2 && texts(recent, "tv_game_name").size() == 1);
        // Star Jump, saved last, is listed first.
        assertEquals(Arrays.asList("Star Jump", "Racer"), texts(favourites, "tv_game_name"));
        assertEquals(Arrays.asList("Block Drop"), texts(recent, "tv_game_name"));
        assertEquals(Arrays.asList("删除", "删除"), texts(favourites, "tv_remove"));

        // Removing Star Jump leaves Racer as the only stored favourite, so removal updates storage
        // as well as the list.
        tap(favourites, "Star Jump", "tv_remove");
        await(() -> texts(favourites, "tv_game_name").size() == 1);
        assertEquals("Racer", GameUtil.getFavorites(app).get(0).getName());
        assertEquals(1, GameUtil.getFavorites(app).size());
    }

    @Test
    public void aScreenThatStartsTheSdkIsNotKeptByIt() {
        MiniGameActivity center = openCenter();
        // init is given an activity, yet after that activity finishes the manager still holds the
        // application context.
        MiniGameManager.init(center);
        center.finish();
        assertSame(app, MiniGameManager.getInstance().getContext());
    }

    @Test
    public void aJumpByTheGamesFieldsKeepsItsBigGameFlag_notAsAFavourite() throws Exception {
        String url = backend.url() + "/packages/1003.zip";
        MiniMoreActivity more = Robolectric.buildActivity(MiniMoreActivity.class, new Intent(app, MiniMoreActivity.class)
                .putExtra("GameType", "1").putExtra("src_app_id", "host")).setup().get();
        // Both screens take the same jump through IGameSwitchListener. Each records the game as
        // most recent with big-game flag 1 and collect flag 0.
        for (IGameSwitchListener screen : new IGameSwitchListener[]{openCenter(), more}) {
            screen.onJump("1003", null, 1, url, null, "Racer", 0, null, 0, 0, null, null, null, url, 0, "portrait");
            GameModel played = GameUtil.getRecentApps(app).get(0);
            assertEquals(Arrays.asList(1, 0), Arrays.asList(played.getIs_big_game(), played.getIs_collect()));
        }
    }
}
