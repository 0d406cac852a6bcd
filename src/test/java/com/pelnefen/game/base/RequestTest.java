/*
 * Calls the request helpers under Robolectric against a test backend started for each test, with
 * the login session cleared first. Callbacks write each outcome into heard as text, and awaitHeard
 * polls until enough outcomes have arrived, so each test can compare them in call order. The tests
 * cover game info and game lists, the account sync and the calls that need its token, and checks
 * made before any request. They also cover a refused token, the reports as the backend recorded
 * them, and IoUtil's reading of multi-byte text.
 */
package com.pelnefen.game.base;

import android.content.Context;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.MgcPropertyResultBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.db.SP;
import com.pelnefen.game.base.http.IoUtil;
import com.pelnefen.game.base.jump.JumpGameReporter;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.request.DeviceReporter;
import com.pelnefen.game.base.request.GameInfoLoader;
import com.pelnefen.game.base.request.GameListLoader;
import com.pelnefen.game.base.request.LoginCodeFetcher;
import com.pelnefen.game.base.request.PropertyFetcher;
import com.pelnefen.game.base.request.UserSyncer;
import com.pelnefen.game.base.request.UserVerifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;

import static com.pelnefen.game.base.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    /** What the callbacks heard, in order: "ok ..." or "fail code msg". */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        SP.init(context);
        LoginControl.clearLogin();
    }

    private GameInfoLoader.GameInfoCallback gameInfo() {
        return new GameInfoLoader.GameInfoCallback() {
            public void onSuccess(GameModel game) {
                // Records a game as its name and package URL, e.g. "ok Block Drop" followed by the
                // URL.
                heard.add("ok " + game.getName() + " " + game.getPackageurl());
            }

            public void onFail(String code, String msg) {
                heard.add("fail " + code + " " + msg);
            }
        };
    }

    /**
     * Records a list as "ok" and the ids in order, e.g. "ok 1001 1003".
     */
    private GameListLoader.GameListCallback gameList() {
        return new GameListLoader.GameListCallback() {
            public void onSuccess(List<GameModel> games) {
                StringBuilder ids = new StringBuilder("ok");
                for (GameModel g : games) {
                    ids.append(' ').append(g.getId());
                }
                heard.add(ids.toString());
            }

            public void onFail(String code, String msg) {
                heard.add("fail " + code + " " + msg);
            }
        };
    }

    private SyncUserInfoListener sync() {
        return new SyncUserInfoListener() {
            public void onSuccess(LoginResultBean data) {
                heard.add("ok " + data.getMobile() + " " + data.getUser_token());
            }

            public void onFail(String code, String msg) {
                heard.add("fail " + code + " " + msg);
            }
        };
    }

    /**
     * Waits for at least n outcomes, so heard.get(n - 1) is the outcome of the n-th call.
     */
    private void awaitHeard(int n) throws Exception {
        await(() -> heard.size() >= n);
    }

    @Test
    public void fetchGameInfo_answersTheGameOrTheServersError() throws Exception {
        GameInfoLoader.fetchGameInfo(context, "1002", gameInfo());
        awaitHeard(1);
        // The package URL is built on the backend's url(), so the expected text follows the
        // address of this run.
        assertEquals("ok Block Drop " + backend.url() + "/packages/1002.zip", heard.get(0));

        GameInfoLoader.fetchGameInfo(context, "42", gameInfo());
        awaitHeard(2);
        // For an unknown id, the server's code and message reach onFail as they are.
        assertEquals("fail 404 no game 42", heard.get(1));
    }

    @Test
    public void fetchGuessYouLikeAndTopGames() throws Exception {
        GameListLoader.fetchGuessYouLike(context, "1001", gameList());
        awaitHeard(1);
        // Ten games, 1002 through 1011, in order; the asking app 1001 is not among them.
        assertEquals("ok 1002 1003 1004 1005 1006 1007 1008 1009 1010 1011", heard.get(0));

        GameListLoader.fetchSingleTopGames(context, "1001", gameList());
        awaitHeard(2);
        // The top games for 1001 include 1001 itself; TopGame shows the first of such a list.
        assertEquals("ok 1001 1003", heard.get(1));
    }

    @Test
    public void syncAccount_logsInThenVerifySyncPropertyAndLoginCodeServeThatUser() throws Exception {
        UserSyncer.syncAccount(context, "13800138000", sync());
        awaitHeard(1);
        // The heard text doubles as the failure message, so a failed sync shows what came back.
        assertTrue(heard.get(0), heard.get(0).startsWith("ok 13800138000 "));
        assertTrue(LoginControl.isLogin());
        assertEquals("13800138000", LoginControl.getUserId(context));
        String token = LoginControl.getUserToken(context);
        // The token the callback got is the one now saved for the session.
        assertEquals(heard.get(0), "ok 13800138000 " + token);

        UserSyncer.syncUserInfo(context, "13800138000", token, sync());
        awaitHeard(2);
        assertEquals("ok 13800138000 " + token, heard.get(1));
        UserSyncer.syncUserInfo(context, "13900139000", token, sync());
        awaitHeard(3);
        // The same token with another number is refused with 403.
        assertEquals("fail 403 token and mobile do not match", heard.get(2));

        UserVerifier.verifyUser(context, token, new UserVerifier.VerifyCallback() {
            public void onSuccess(LoginResultBean data) {
                heard.add("ok " + data.getMem_id() + " " + data.getNickname());
            }

            public void onFail(String errorNo, String errorMsg) {
                heard.add("fail " + errorNo + " " + errorMsg);
            }
        });
        awaitHeard(4);
        // The token is resolved to its member id and nickname.
        assertEquals("ok 9001 Player One", heard.get(3));

        new PropertyFetcher().fetchProperty(context, "13800138000", new PropertyFetcher.PropertyCallback() {
            public void onSuccess(MgcPropertyResultBean data) {
                heard.add("ok " + data.getTtProperty());
            }

            public void onFail(String errorNo, String errorMsg) {
                heard.add("fail " + errorNo + " " + errorMsg);
            }
        });
        awaitHeard(5);
        assertEquals("ok 120", heard.get(4));

        LoginCodeFetcher.fetchLoginCode(context, "1001", new LoginCodeFetcher.LoginCodeCallback() {
            public void onSuccess(String code) {
                heard.add("ok " + code);
            }

            public void onFail(String errorNo, String errorMsg) {
                heard.add("fail " + errorNo + " " + errorMsg);
            }
        });
        awaitHeard(6);
        // Only the shape is checked: 32 lowercase hex digits.
        assertTrue(heard.get(5), heard.get(5).matches("ok [0-9a-f]{32}"));
    }

    @Test
    public void syncAccountRefusesABadNumberAndPropertyNeedsALogin() throws Exception {
        int before = backend.requests.size();
        // No await is needed: a bad number is refused at once, inside the call, before any
        // request.
        UserSyncer.syncAccount(context, "12345", sync());
        assertEquals("fail -1 手机号码格式不正确", heard.get(0));
        new PropertyFetcher().fetchProperty(context, "13800138000", new PropertyFetcher.PropertyCallback() {
            public void onSuccess(MgcPropertyResultBean data) {
                heard.add("ok");
            }

            public void onFail(String errorNo, String errorMsg) {
                heard.add("fail " + errorNo + " " + errorMsg);
            }
        });
        // Without a login, the property call fails at once with -1, also before any request.
        assertEquals("fail -1 未登录", heard.get(1));
        // The request count is unchanged, so neither call reached the backend.
        assertEquals(before, backend.requests.size());
        assertFalse(LoginControl.isLogin());
    }

    @Test
    public void verifyUser_anUnknownTokenReachesTheFailureCallback() throws Exception {
        UserVerifier.verifyUser(context, "nobody", new UserVerifier.VerifyCallback() {
            public void onSuccess(LoginResultBean data) {
                heard.add("ok");
            }

            public void onFail(String errorNo, String errorMsg) {
                heard.add("fail " + errorNo + " " + errorMsg);
            }
        });
        awaitHeard(1);
        // An unknown token gets the backend's 401 through onFail.
        assertEquals("fail 401 not logged in", heard.get(0));
    }

    @Test
    public void reportsTheDeviceAJumpADownloadAndAMoreGamesClick() throws Exception {
        DeviceReporter.reportDevice(context, 2);
        JumpGameReporter.reportJump("1001", "1002", "9001", "13800138000");
        // A download is recorded at exchange, and a jump at click together with the mobile.
        JumpGameReporter.reportDownload("1001", "1003", "9001");
        JumpGameReporter.reportMoreGameClick("1001", "9001");
        // The backend records each request as its path, a space and its JSON body. The four
        // reports have no callbacks, so all are awaited together in any order, and the key order
        // in each body must match exactly.
        await(() -> backend.requests.contains("/api/v7/exPlatform/more_click {\"app_from\":\"1001\",\"mem_id\":\"9001\"}")
                && backend.requests.contains("/api/v7/exPlatform/deviceInfo {\"type\":2}")
                && backend.requests.contains("/api/v7/exPlatform/click {\"app_from\":\"1001\",\"mem_id\":\"9001\",\"app_to\":\"1002\",\"mobile\":\"13800138000\"}")
                && backend.requests.contains("/api/v7/exPlatform/exchange {\"app_from\":\"1001\",\"mem_id\":\"9001\",\"app_to\":\"1003\"}"));
    }

    @Test
    public void ioUtil_readsTextWhoseCharactersCrossItsBuffer() {
        StringBuilder text = new StringBuilder();
        // 4000 characters of 3 bytes make 12000 bytes; since 4096 = 3 × 1365 + 1, the first buffer
        // ends one byte into the 1366th character, which must still decode whole.
        for (int i = 0; i < 1000; i++) {
            text.append("游戏中心");
        }
        // 3 bytes a character: the 4096-byte buffer ends inside one
        assertEquals(text.toString(), IoUtil.readFully(new ByteArrayInputStream(text.toString().getBytes())));
    }
}
