/*
 * Starts one shared local backend for the test JVM and points the SDK's static URL settings at it.
 * It also offers a polling wait that drives the Robolectric main looper.
 */
package com.pelnefen.game.base;

import android.os.Looper;

import com.pelnefen.game.base.ad.platform.AdViewAds;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.http.SdkConstant;
import com.vallavan.lib.leto.api.subpackage.SubpackageLoader;
import com.vallavan.lib.leto.util.WhiteListUtil;

import java.util.concurrent.Callable;

import standin.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in on this machine, and the SDK's settings pointed at it. */
public class TestBackend {
    private static Backend backend;

    public static synchronized Backend start() throws Exception {
        // The backend is created once and reused; later calls only reapply the settings below.
        if (backend == null) {
            backend = Backend.start(0);
        }
        SdkConstant.BASE_URL = backend.url();
        // Clears any per-test override, such as the mock server URL that AdTest puts here, so the
        // next test talks to the shared backend again.
        SdkApi.requestUrl = null;
        AdViewAds.adViewUrl = backend.url() + "/adview/openRequest.do";
        SubpackageLoader.baseUrl = backend.url() + "/subpackages";
        WhiteListUtil.cityApiUrls = new String[]{backend.url() + "/ip"};
        return backend;
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs posted main-looper work, because callbacks queued from worker threads wait
            // there until the looper is idled. It then checks the condition and sleeps 5 ms
            // between tries.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }
}
