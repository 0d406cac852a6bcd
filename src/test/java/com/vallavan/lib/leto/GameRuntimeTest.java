/*
 * Checks how a game is opened and some device APIs. The first jump downloads and unpacks the
 * package and then launches; a later jump reuses the package; a package URL the backend cannot
 * serve reports DOWNLOAD_FAILED. Jumps go through GameScreen, which collects the listener's
 * callbacks, and download counts are read from the backend's request log.
 */
package com.vallavan.lib.leto;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.db.SP;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class GameRuntimeTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Preferences must be initialised before games are opened in these tests.
        SP.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Counts package fetches by matching entries in the backend's request log exactly as it writes
     * them.
     */
    private int downloads(String gameId) {
        return Collections.frequency(backend.requests, "/packages/" + gameId + ".zip null");
    }

    @Test
    public void opensAGame_downloadedThenFromItsPackage_andAFailingPackageUrlIsAnError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A baseline, so the count checks below don't depend on fetches made earlier.
        int before = downloads("1001");
        GameModel game = GameScreen.gameInfo("1001");
        // The first jump hears the download, then the launch.
        assertEquals(Arrays.asList("downloaded 1001", "launched"), GameScreen.jump(game));
        GameScreen screen = GameScreen.started();
        File page = new File(context.getFilesDir(), "leto/1001/source/index.html");
        assertTrue(page.isFile());
        // The WebView loads the unpacked index.html through a file URL.
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(screen.webView).getLastLoadedUrl());
        assertEquals(before + 1, downloads("1001"));

        // The second jump only launches, and the fetch count below stays the same: the package is
        // reused.
        assertEquals(Collections.singletonList("launched"), GameScreen.jump(game));
        assertEquals("1001", GameScreen.started().activity.getIntent().getStringExtra("app_id"));
        assertEquals(before + 1, downloads("1001"));

        GameModel missing = GameScreen.gameInfo("1002");
        // Points the package at a path the backend does not serve.
        missing.setPackageurl(backend.url() + "/packages/none.zip");
        assertEquals(Collections.singletonList("DOWNLOAD_FAILED"), GameScreen.jump(missing));
    }

    @Test
    public void getSystemInfo_givesTheDevicesFigures() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        JSONObject info = screen.call("getSystemInfo", "{}");
        DisplayMetrics dm = screen.activity.getResources().getDisplayMetrics();
        assertEquals("getSystemInfo:ok", info.getString("errMsg"));
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals(Build.MODEL, info.getString("model"));
        // The width in dp is pixels divided by density, truncated; for example, 1080 px at density
        // 2.0 gives 540.
        assertEquals((int) (dm.widthPixels / dm.density), info.getInt("screenWidth"));
        assertEquals((int) (dm.heightPixels / dm.density), info.getInt("screenHeight"));
        assertEquals("Android " + Build.VERSION.RELEASE, info.getString("system"));
        assertEquals(screen.activity.getSdkVersion(), info.getString("SDKVersion"));
    }

    @Test
    public void vibrateShortAndLong_gcAndAnUnknownName() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) screen.activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertEquals("vibrateShort:ok", screen.call("vibrateShort", "{}").getString("errMsg"));
        assertEquals(15, vibrator.getMilliseconds());
        assertEquals("vibrateLong:ok", screen.call("vibrateLong", "{}").getString("errMsg"));
        assertEquals(400, vibrator.getMilliseconds());
        assertEquals("triggerGC:ok", screen.call("triggerGC", "{}").getString("errMsg"));
        // An unknown API answers cancel, not fail.
        assertEquals("noSuchApi:cancel", screen.call("noSuchApi", "{}").getString("errMsg"));
    }
}
