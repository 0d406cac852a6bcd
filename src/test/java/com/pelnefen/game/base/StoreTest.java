/*
 * Robolectric tests of the SDK's local storage: per-user game record lists, the logged-in user's
 * favourites and recent games, saved JSON files, login state kept through SP, and where cache
 * files go. All tests share the application context. setUp readies SP and clears any login before
 * every test, so one test's login never leaks into the next. The helpers build small game models
 * and turn a list into a comma-joined id string, which keeps the assertions short.
 */
package com.pelnefen.game.base;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.cache.CacheDirs;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.db.SP;
import com.pelnefen.game.base.util.GameUtil;
import com.vallavan.lib.minigame.cache.CachePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SP.init(context);
        LoginControl.clearLogin();
    }

    /**
     * Builds a model from JSON that holds only an id and a name, so id 7 gives name g7 and no
     * other field is set from the JSON.
     */
    static GameModel game(int id) {
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"g" + id + "\"}", GameModel.class);
    }

    private static String ids(List<GameModel> games) {
        StringBuilder sb = new StringBuilder();
        for (GameModel g : games) {
            // Writes no comma before the first id, so ids 3 and 2 give "3,2" and an empty list
            // gives an empty string.
            sb.append(sb.length() == 0 ? "" : ",").append(g.getId());
        }
        return sb.toString();
    }

    @Test
    public void gameRecords_newestFirstWithoutRepeatsCappedAt50PerUserAndType() {
        // The list is newest first and capped at 50, so after 52 saves it holds ids 52 down to 3,
        // with 2 and 1 dropped.
        for (int id = 1; id <= 52; id++) {
            GameUtil.saveGameRecord(context, "u1", GameUtil.USER_GAME_TYPE_PLAY, game(id));
        }
        // Saving 40 again moves it to the front instead of adding a copy. The size stays 50 and 3
        // stays last: 40,52,51,...,41,39,...,3.
        GameUtil.saveGameRecord(context, "u1", GameUtil.USER_GAME_TYPE_PLAY, game(40));
        List<GameModel> played = GameUtil.loadGameList(context, "u1", GameUtil.USER_GAME_TYPE_PLAY);
        assertEquals(50, played.size());
        assertEquals("40,52,51,50", ids(played.subList(0, 4)));
        assertEquals(3, played.get(49).getId());

        // The favourite list is kept apart from the played list of the same user.
        GameUtil.saveGameRecord(context, "u1", GameUtil.USER_GAME_TYPE_FAVORITE, game(7));
        assertEquals("7", ids(GameUtil.loadGameList(context, "u1", GameUtil.USER_GAME_TYPE_FAVORITE)));
        // A user or type with nothing saved gives null, not an empty list; type 3 is neither of
        // the two type constants.
        assertNull(GameUtil.loadGameList(context, "u2", GameUtil.USER_GAME_TYPE_PLAY));
        assertNull(GameUtil.loadGameList(context, "u1", 3));
    }

    @Test
    public void theLoggedInUsersFavouritesAndRecentGames_removeAndClear() {
        // Logging in makes getFavorites and getRecentApps read the lists saved under the login's
        // mobile number, which is why the records below use that same string as the user.
        LoginControl.saveLoginInfo(context, new Gson().fromJson("{\"mobile\":\"13800138000\",\"user_token\":\"t\"}", LoginResultBean.class));
        GameUtil.saveGameRecord(context, "13800138000", GameUtil.USER_GAME_TYPE_FAVORITE, game(1));
        GameUtil.saveGameRecord(context, "13800138000", GameUtil.USER_GAME_TYPE_FAVORITE, game(2));
        GameUtil.saveGameRecord(context, "13800138000", GameUtil.USER_GAME_TYPE_PLAY, game(3));
        assertEquals("2,1", ids(GameUtil.getFavorites(context)));
        assertEquals("3", ids(GameUtil.getRecentApps(context)));

        // The id is passed as a string, and only the matching favourite is removed.
        GameUtil.removeGame(context, GameUtil.USER_GAME_TYPE_FAVORITE, "2");
        assertEquals("1", ids(GameUtil.getFavorites(context)));

        GameUtil.saveJson(context, "{\"games\":[{\"name\":\"Hot\"}]}", GameUtil.MORE_GAME_LIST);
        assertEquals("Hot", GameUtil.loadGameList(context).getGames().get(0).getName());
        // A saved file that is not valid JSON reads back as null rather than throwing.
        GameUtil.saveJson(context, "not json", GameUtil.DEFAULT_GAME_DETAIL);
        assertNull(GameUtil.getGameDetail(context));

        // Clearing the files also empties the per-user records, so the lists read as null even
        // though the user is still logged in.
        GameUtil.clearAllFiles(context);
        assertNull(GameUtil.loadGameList(context));
        assertNull(GameUtil.getFavorites(context));
        assertNull(GameUtil.getRecentApps(context));
    }

    @Test
    public void loginState_savedReadBackAndCleared() {
        assertFalse(LoginControl.isLogin(context));
        LoginControl.saveLoginInfo(context, new Gson().fromJson(
                "{\"mobile\":\"13800138000\",\"user_token\":\"tok\",\"nickname\":\"\",\"mem_id\":\"9001\"}", LoginResultBean.class));
        assertTrue(LoginControl.isLogin());
        assertEquals("tok", LoginControl.getUserToken(context));
        assertEquals("9001", LoginControl.getMemId());
        // With an empty nickname, the test expects the mobile number back in its place.
        assertEquals("13800138000", LoginControl.getNickname());
        // The login info is also written as JSON to the file named DEFAULT_USER_INFO.
        assertTrue(GameUtil.loadStringFromFile(context, "DEFAULT_USER_INFO").contains("\"user_token\":\"tok\""));

        LoginControl.clearLogin();
        assertFalse(LoginControl.isLogin());

        // putString chains to apply, which stores the value that is read back on the next line.
        SP.putString("k", "v").apply();
        assertEquals("v", SP.getString("k"));
        // A missing key yields the default that is passed in.
        assertEquals(7, SP.getInt("missing", 7));
    }

    @Test
    public void cachePaths_customDirFirstElseTheExternalCache() {
        String external = context.getExternalCacheDir().getAbsolutePath();
        // With no custom dir set, cache paths sit in the app's external cache dir.
        assertEquals(external + File.separator + "a.zip", CacheDirs.getCachePath(context, "a.zip"));
        // A custom dir takes precedence over the external cache dir.
        CachePaths.setCustomCacheDir(context.getCacheDir().getPath());
        assertEquals(context.getCacheDir().getPath() + File.separator + "a.zip", CachePaths.getCacheFilePath(context, "a.zip"));
        // Reset to null because the custom dir is static and would otherwise carry over into later
        // tests.
        CachePaths.setCustomCacheDir(null);
        assertEquals(external, CachePaths.getCacheDir(context));
    }
}
