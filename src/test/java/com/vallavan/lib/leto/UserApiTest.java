/*
 * Runs the game-facing user API end to end. Before each test, a test account is synced in through
 * UserSyncer against the test backend, and game 1001 is opened in a GameScreen. Named calls are
 * then sent to that screen, and each JSON reply carries an errMsg of the form name:ok or
 * name:fail. The login, code2Session and checkSession calls share the session key that
 * code2Session stores in prefs under a key built from the game id. Permission flows go through
 * Robolectric's shadow activity, which records each request until the test answers it.
 */
package com.vallavan.lib.leto;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.db.SP;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.request.UserSyncer;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.user.UserApi;
import com.vallavan.lib.leto.util.PrefsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.pelnefen.game.base.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user, reward and cloud-storage APIs, called from an opened game by the logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class UserApiTest {
    /**
     * The Robolectric application, used by SP, the account sync and the prefs read in the login
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private GameScreen screen;

    @Before
    public void setUp() throws Exception {
        // Order matters: the backend starts, SP is initialised, and the account sync finishes
        // before any game screen opens, so every test begins with a logged-in user.
        TestBackend.start();
        SP.init(context);
        // A one-element array lets the anonymous listener set a flag that the await lambda can
        // read, since captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        UserSyncer.syncAccount(context, "13800138000", new SyncUserInfoListener() {
            public void onSuccess(LoginResultBean data) {
                done[0] = true;
            }

            public void onFail(String code, String msg) {
                // A failed sync becomes an AssertionError instead of leaving the flag unset.
                throw new AssertionError(msg);
            }
        });
        await(() -> done[0]);
        // Each test gets a fresh screen for game 1001; that id also forms the prefs key checked in
        // the login test.
        screen = GameScreen.open("1001");
    }

    @Test
    public void login_givesACodeThatCode2SessionTurnsIntoASession_andCheckSessionThenSucceeds() throws Exception {
        JSONObject login = screen.call("login", "{}");
        assertEquals("login:ok", login.getString("errMsg"));
        assertFalse(login.getString("code").isEmpty());
        JSONObject session = screen.call("code2Session", "{}");
        assertEquals("code2Session:ok", session.getString("errMsg"));
        // The stored key is read with an empty default, so a key that code2Session never saved
        // fails this check unless the reply's key is empty too.
        assertEquals(session.getString("session_key"), PrefsUtil.getString(context, "leto_1001_session_key", ""));
        assertEquals("checkSession:ok", screen.call("checkSession", "{}").getString("errMsg"));
    }

    @Test
    public void getUserInfo_givesTheLoggedInUsersInfo_underBothNames() throws Exception {
        screen.call("login", "{}");
        JSONObject info = screen.call("getUserInfo", "{}");
        assertEquals("getUserInfo:ok", info.getString("errMsg"));
        assertEquals("13800138000", info.getString("mobile"));
        assertEquals("Player One", info.getString("nickname"));
        // webapi_getuserinfo is a second name for the same call, so its nickname must match.
        assertEquals("Player One", screen.call("webapi_getuserinfo", "{}").getString("nickname"));
    }

    @Test
    public void getGameReward_reportsTheAmountToTheUsersProperty_showsTheToast_andARefusalFails() throws Exception {
        JSONObject before = screen.call("getUserProperty", "{}");
        assertEquals("getUserProperty:ok", before.getString("errMsg"));
        // The starting property is read rather than assumed, so the test holds for whatever the
        // backend held before.
        int property = before.getInt("property");

        assertEquals("getGameReward:ok", screen.call("getGameReward", "{\"amount\":30}").getString("errMsg"));
        // The toast appears asynchronously, so the test waits for one before reading its text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获得游戏奖励 +30", ShadowToast.getTextOfLatestToast());
        // Example: a property of 100 before the reward of 30 must read 130 after it.
        assertEquals(property + 30, screen.call("getUserProperty", "{}").getInt("property"));

        // With the login cleared, the next reward call is refused with errCode 401 and shows no
        // toast. showRewardToast still succeeds and shows the second toast, which makes the count
        // 2.
        LoginControl.clearLogin();
        JSONObject refused = screen.call("getGameReward", "{\"amount\":30}");
        assertEquals("getGameReward:fail not logged in", refused.getString("errMsg"));
        assertEquals(401, refused.getInt("errCode"));
        assertEquals("showRewardToast:ok", screen.call("showRewardToast", "{\"title\":\"Level up\",\"amount\":5}").getString("errMsg"));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Level up +5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authorize_answers_andForRecordAsksForTheMicrophone_grantedOrDenied() throws Exception {
        assertEquals("authorize:ok", screen.call("authorize", "{\"scope\":\"scope.userInfo\"}").getString("errMsg"));
        // The first scope.record request on this screen is denied, so authorize answers fail.
        assertEquals("authorize:fail", askForRecord(screen, PackageManager.PERMISSION_DENIED));

        // A fresh screen has no earlier request on its shadow activity, so askForRecord waits for
        // the new request instead of reading the denied one.
        GameScreen again = GameScreen.open("1001");
        assertEquals("authorize:ok", askForRecord(again, PackageManager.PERMISSION_GRANTED));
        ShadowActivity.PermissionsRequest last = shadowOf(again.activity).getLastRequestedPermission();
        assertEquals("authorize:ok", again.call("authorize", "{\"scope\":\"scope.record\"}").getString("errMsg"));
        // Once the permission is granted, a second scope.record call answers ok without asking
        // again, so the last recorded request stays the same object.
        assertSame(last, shadowOf(again.activity).getLastRequestedPermission());
    }

    /** Authorizes scope.record, and has Android answer the game screen's request for the microphone. */
    private static String askForRecord(GameScreen screen, int answer) throws Exception {
        // send returns an id without waiting, because the reply only comes after the permission is
        // answered below.
        String id = screen.send("authorize", "{\"scope\":\"scope.record\"}");
        ShadowActivity activity = shadowOf(screen.activity);
        await(() -> activity.getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Granting on the application shadow makes later permission checks see the grant, not
            // just this one callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        // The result callback is called directly with the request's own code and permissions, as
        // Android does after the user answers.
        screen.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        return screen.result(id).getString("errMsg");
    }

    @Test
    public void exitMiniProgram_closesTheGameScreen_andEveryNameOfUserApiIsAnswered() throws Exception {
        screen.call("login", "{}");
        screen.call("code2Session", "{}");
        // The names come from UserApi's ApiMethod annotation, so a name added there is covered
        // here. login and code2Session run first so that session-dependent calls have a session,
        // and exitMiniProgram among the names finishes the activity.
        for (String name : UserApi.class.getAnnotation(ApiMethod.class).value()) {
            assertEquals(name + ":ok", screen.call(name, "{}").getString("errMsg"));
        }
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void cloudStorage_answersAsItsCodeSays() throws Exception {
        JSONObject user = screen.call("getUserCloudStorage", "{\"keyList\":[\"score\"]}");
        assertEquals("getUserCloudStorage:ok", user.getString("errMsg"));
        assertEquals("score", user.getJSONArray("KVDataList").getJSONObject(0).getString("key"));
        assertEquals("getGroupCloudStorage:ok", screen.call("getGroupCloudStorage", "{\"shareTicket\":\"t\"}").getString("errMsg"));
        assertEquals("getFriendCloudStorage:ok", screen.call("getFriendCloudStorage", "{}").getString("errMsg"));
        assertEquals("setUserCloudStorage:ok", screen.call("setUserCloudStorage", "{\"KVDataList\":[]}").getString("errMsg"));
        assertEquals("removeUserCloudStorage:ok", screen.call("removeUserCloudStorage", "{\"keyList\":[]}").getString("errMsg"));
        // A body that is not JSON makes the call answer fail instead of throwing.
        assertEquals("setUserCloudStorage:fail", screen.call("setUserCloudStorage", "not json").getString("errMsg"));
    }
}
