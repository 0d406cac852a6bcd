/*
 * Checks that starting the SDK through MiniGameManager.init configures analytics from the
 * SdkConstant keys and loads the ad manager's joint config from the test backend. Both static
 * singletons are reset first, so a manager left by an earlier test cannot skip the startup work.
 */
package com.vallavan.lib.leto.analytics;

import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.http.SdkConstant;
import com.umeng.commonsdk.UMConfigure;
import com.vallavan.lib.minigame.MiniGameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.pelnefen.game.base.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {
    @Test
    public void theSdksStartStartsAnalyticsWithTheSdksKeys_andTheAdManager() throws Exception {
        TestBackend.start();
        // The keys are set before init, and UMConfigure's fields afterwards show which values init
        // passed on.
        SdkConstant.UMENG_APP_KEY = "umeng-key";
        SdkConstant.MGC_APPID = "1001";
        MiniGameManager.mInstance = null;
        AdManager.instance = null;
        MiniGameManager.init(RuntimeEnvironment.getApplication());
        assertEquals("umeng-key", UMConfigure.appKey);
        assertEquals("1001", UMConfigure.channel);
        assertEquals(UMConfigure.DEVICE_TYPE_PHONE, UMConfigure.deviceType);
        assertTrue(UMConfigure.processEvent);
        // The ad config arrives asynchronously, so the test waits for it rather than asserting at
        // once.
        await(() -> AdManager.getInstance().getJointConfig() != null);
    }
}
