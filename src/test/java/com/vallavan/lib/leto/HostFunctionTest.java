/*
 * Checks that host functions a game calls reach the RemoteHandlerAdapter set as remote config.
 * openLink starts a VIEW intent for the URL and fails, starting nothing, when the URL is missing
 * or no app can open it. openPageForResult answers with an activity name and the params it was
 * given, and an unknown function answers cancel.
 */
package com.vallavan.lib.leto;

import android.app.Application;
import android.content.Intent;

import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.db.SP;
import com.vallavan.lib.leto.config.AppOptions;
import com.vallavan.lib.leto.handler.RemoteHandlerAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class HostFunctionTest {
    @Test
    public void aGamesHostFunctionReachesTheHostsRemoteConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start();
        SP.init(app);
        // Options must be set before the game opens so that its runtime uses this remote config.
        Leto.getInstance().setAppOptions(new AppOptions.Builder().setRemoteConfig(new RemoteHandlerAdapter(app)).build());
        GameScreen screen = GameScreen.open("1001");

        assertEquals("openLink:ok", screen.call("openLink", "{\"url\":\"https://example.org/a\"}").getString("errMsg"));
        // getNextStartedActivity removes the intent it returns, so the null check below sees only
        // later starts.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/a", opened.getDataString());

        assertEquals("openLink:fail", screen.call("openLink", "{}").getString("errMsg"));
        // No intent was started for the call without a URL.
        assertNull(shadowOf(app).getNextStartedActivity());

        JSONObject page = screen.call("openPageForResult", "{\"level\":3}");
        assertEquals("com.vallavan.lib.leto.sample.ForResultActivity", page.getString("name"));
        // The params come back as the same JSON text the game sent.
        assertEquals("{\"level\":3}", page.getString("params"));

        assertEquals("noSuchFunction:cancel", screen.call("noSuchFunction", "{}").getString("errMsg"));
    }

    @Test
    public void openLink_failsWhenNoAppCanOpenTheUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start();
        SP.init(app);
        Leto.getInstance().setAppOptions(new AppOptions.Builder().setRemoteConfig(new RemoteHandlerAdapter(app)).build());
        GameScreen screen = GameScreen.open("1001");
        // From here on Robolectric refuses to start intents that match no registered activity, so
        // no app can open the URL.
        shadowOf(app).checkActivities(true);
        assertEquals("openLink:fail", screen.call("openLink", "{\"url\":\"https://example.org/b\"}").getString("errMsg"));
    }
}
