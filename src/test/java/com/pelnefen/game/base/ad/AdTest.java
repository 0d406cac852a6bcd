/*
 * Robolectric tests of the ad layer against the shared local backend. They check how AdManager
 * builds its configs from the served policy and which SDK it starts, and which ad objects it
 * creates for the current config. They also cover how AdPlatformRouter and the platform loaders
 * report ads or error codes, the default video fetch, and show and click reporting through
 * DotManager. setUp points the SDK at the backend before each test, and single tests swap in a
 * MockWebServer for one answer. Every callback writes one line into heard, and tests wait for the
 * nth line rather than sleeping.
 */
package com.pelnefen.game.base.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.pelnefen.game.ad.toutiao.ToutiaoADManager;
import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.ad.platform.AdCallback;
import com.pelnefen.game.base.ad.platform.AdPlatformRouter;
import com.pelnefen.game.base.ad.platform.AdViewAds;
import com.pelnefen.game.base.ad.platform.MgcAdRequester;
import com.pelnefen.game.base.http.SdkApi;
import com.vallavan.lib.leto.R;
import com.vallavan.lib.leto.api.ad.DotManager;
import com.vallavan.lib.leto.api.ad.ReportCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import standin.Backend;

import static com.pelnefen.game.base.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    /** What the callbacks heard: "ok" and each ad, or "error code". */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    /** Starts the ad manager as the SDK's start does, and waits for the policy. */
    private AdManager startAds() throws Exception {
        // Both singletons are static, so they are nulled to make init read the policy again and to
        // record afresh which SDK it starts.
        AdManager.instance = null;
        ToutiaoADManager.started = null;
        AdManager.init(context);
        // init fetches the policy without blocking; the joint config being set shows that the
        // answer has been applied.
        await(() -> AdManager.getInstance().getJointConfig() != null);
        return AdManager.getInstance();
    }

    private AdCallback callback() {
        return new AdCallback() {
            public void onAdsLoaded(List<MgcAdBean> ads) {
                StringBuilder out = new StringBuilder("ok");
                for (MgcAdBean ad : ads) {
                    // Writes one line per load: ok, then for each ad its id, type and title,
                    // followed by either the video URL with its end button text or the click URL.
                    out.append(' ').append(ad.adId).append(' ').append(ad.adType).append(' ').append(ad.adTitle)
                            .append(' ').append(ad.video != null ? ad.video.videourl + " " + ad.video.ext.endbutton : ad.clickUrl);
                }
                heard.add(out.toString());
            }

            public void onError(int errno, String error) {
                heard.add("error " + errno);
            }
        };
    }

    /**
     * Waits until the callback line at zero-based index n exists, so heard(1) needs two lines.
     */
    private String heard(int n) throws Exception {
        await(() -> heard.size() > n);
        return heard.get(n);
    }

    /**
     * Null fields print as null, so one string shows which positions a config lacks.
     */
    private static String config(AdConfig c) {
        return c.platform + " " + c.app_id + " " + c.banner_pos_id + " " + c.interstitial_pos_id + " " + c.splash_pos_id + " " + c.video_pos_id;
    }

    private static String ad(BaseAd ad) {
        return ad.getClass().getSimpleName() + " " + ad.mAppId + " " + ad.mPosId;
    }

    @Test
    public void startHoldsThePolicysOpenConfigsStartsTheCurrentPlatformAndCreatesItsAds() throws Exception {
        AdManager manager = startAds();
        List<String> platforms = new ArrayList<>();
        for (AdConfig c : manager.adConfigs) {
            platforms.add(config(c));
        }
        // These are the policy's open configs in served order. One platform appears twice with
        // different keys, and the last entry names a platform but carries no key or positions.
        assertEquals(Arrays.asList("toutiao 5002 tt-j-banner tt-j-interstitial tt-j-splash tt-j-video",
                "toutiao 5001 tt-banner null tt-splash tt-video",
                "adview adview-app adview-banner null null adview-video",
                "yike yike-app yike-banner null null yike-video",
                "toutiao null null null null null"), platforms);
        // The joint config carries the video token and the ad URL on the backend.
        assertEquals("yike-video-token " + backend.url() + "/yike/ads", manager.getJointConfig().videoToken + " " + manager.getJointConfig().url);
        // The current config is the first listed one, with key 5002 and the j positions, not the
        // second entry of the same platform.
        assertEquals("toutiao 5002 tt-j-banner tt-j-interstitial tt-j-splash tt-j-video", config(manager.getCurrentConfig()));
        // The current config's SDK starts, with its own key, ahead of the same platform listed with another.
        assertEquals("5002", ToutiaoADManager.started.mAppId);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // Each created ad takes its app id and position from the current config.
        assertEquals("ToutiaoBannerAD 5002 tt-j-banner", ad(manager.createBannerAd(activity, parent, 30, null)));
        assertEquals("ToutiaoSplashAD 5002 tt-j-splash", ad(manager.createSplashAd(activity, parent, 1, null)));
        assertEquals("ToutiaoVideoAD 5002 tt-j-video", ad(manager.createCurrentVideoAd(activity, parent, 1, null)));
        // An explicit platform, key and position bypass the current config.
        assertEquals("ToutiaoVideoAD 5001 tt-video", ad(manager.createVideoAd("toutiao", activity, parent, "5001", "tt-video", 1, null)));
        // A platform name the manager does not handle gives null.
        assertNull(manager.createVideoAd("xiaomi", activity, parent, "1", "mi-video", 1, null));
        // With the current config switched to another platform, the test expects null for the
        // banner and the current video, even though that config lists both positions.
        manager.currentAdConfig = manager.getConfig("adview");
        assertNull(manager.createBannerAd(activity, parent, 30, null));
        assertNull(manager.createCurrentVideoAd(activity, parent, 1, null));
    }

    @Test
    public void aJointPolicysNestedSdkThatIsNotListedItselfStartsWithItsKey() throws Exception {
        // The policy has one entry, which is joint (jointype 2) and nests a second SDK by name and
        // key with a single type 0 position.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\",\"data\":[{\"name\":\"yike\",\"SDKKEY\":\"yike-app\",\"open\":1,"
                + "\"jointype\":2,\"sdkadsname\":\"toutiao\",\"sdkadskey\":\"5002\",\"sdkads\":[{\"type\":0,\"posId\":\"tt-j-banner\"}]}]}"));
        try {
            // Only the policy request goes to the mock server; the next setUp restores the
            // backend.
            SdkApi.requestUrl = server.url("/api/v7/").toString();
            AdManager manager = startAds();
            // The current config is built from the nested SDK's name, its key and its type 0
            // position, which becomes the banner; the other positions are null.
            assertEquals("toutiao 5002 tt-j-banner null null null", config(manager.getCurrentConfig()));
            assertEquals("5002", ToutiaoADManager.started.mAppId);
        } finally {
            // Shut down in finally, so a failed assertion still frees the server.
            server.shutdown();
        }
    }

    @Test
    public void routerReachesYikeOrAdViewByTheJointConfigAndAdViewServesInterstitials() throws Exception {
        AdManager manager = startAds();
        // The router picks the platform from the manager's joint config, which here is the one set
        // by the policy.
        AdPlatformRouter.loadBanner(context, "yike-app", "yike-banner", callback());
        assertEquals("ok yk-banner-1 0 Block Drop https://ads.example/block-drop", heard(0));
        AdPlatformRouter.loadVideo(context, "yike-app", "yike-video", callback());
        // For this platform the test expects the end button text to come from the view_now string
        // resource, while the other platform's video below carries Play.
        assertEquals("ok yk-video-1 5 Racer " + backend.url() + "/ads/racer.mp4 " + context.getString(R.string.view_now), heard(1));

        // Replacing the joint config sends the same router calls to another platform.
        manager.jointAdConfig = manager.getConfig("adview");
        AdPlatformRouter.loadBanner(context, "adview-app", "adview-banner", callback());
        assertEquals("ok av-banner-1 0 Star Jump https://ads.example/star-jump", heard(2));
        AdPlatformRouter.loadVideo(context, "adview-app", "adview-video", callback());
        assertEquals("ok av-video-1 5 Racer " + backend.url() + "/ads/racer.mp4 Play", heard(3));
        // Interstitials are loaded straight from the platform loader and come back as type 1.
        AdViewAds.loadInterstitial(context, "1001", callback());
        assertEquals("ok av-interstitial-1 1 Block Drop https://ads.example/block-drop", heard(4));
    }

    @Test
    public void noAdAnswersReachTheCallbackAsTheirErrorCode() throws Exception {
        AdManager manager = startAds();
        // A slot the backend does not know gets no ad, which is reported as error 1004.
        AdViewAds.loadBanner(context, "adview-app", "no-such-slot", callback());
        assertEquals("error 1004", heard(0));
        // A config token that does not match the slot gives the same 1004 as an unknown slot.
        manager.getConfig("yike").bannerToken = "not-the-slot-token";
        AdPlatformRouter.loadBanner(context, "yike-app", "yike-banner", callback());
        assertEquals("error 1004", heard(1));
    }

    @Test
    public void anEmptyInterstitialAnswerReachesTheCallback() throws Exception {
        MockWebServer server = new MockWebServer();
        // An empty MockResponse is a 200 with an empty body. This test runs without startAds, with
        // only requestUrl pointed at the mock, and still expects a callback with 1004.
        server.enqueue(new MockResponse());
        try {
            SdkApi.requestUrl = server.url("/api/v7/").toString();
            AdViewAds.loadInterstitial(context, "1001", callback());
            assertEquals("error 1004", heard(0));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void anEmptyYikeAnswerReachesTheCallback() throws Exception {
        AdManager manager = startAds();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        try {
            // Only this config's URL is moved to the mock, so the rest of the policy stays as the
            // backend served it.
            manager.getConfig("yike").url = server.url("/yike/ads").toString();
            AdPlatformRouter.loadBanner(context, "yike-app", "yike-banner", callback());
            assertEquals("error 1004", heard(0));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void fetchDefaultVideoReturnsTheBackendsVideo() throws Exception {
        MgcAdRequester.fetchDefaultVideo(context, callback());
        // The trailing null shows that the default video has no end button text.
        assertEquals("ok default-video-1 5 Star Jump " + backend.url() + "/ads/star-jump.mp4 null", heard(0));
    }

    @Test
    public void dotManagerReportsAnAdsShowAndClick() throws Exception {
        ReportCallback reported = new ReportCallback() {
            public void onReportSuccess() {
                heard.add("reported");
            }

            public void onReportFailure() {
                heard.add("failed");
            }
        };
        // Show and click dots go to the SDK's report URLs with a query appended, and each success
        // adds the line reported.
        DotManager.getInstance(context).reportDot(SdkApi.getMgcAdShowDot() + "?d=show", reported);
        DotManager.getInstance(context).reportDot(SdkApi.getMgcAdClickDot() + "?d=click", reported);
        // Waits for both reports before comparing the whole list.
        heard(1);
        assertEquals(Arrays.asList("reported", "reported"), heard);
        // The backend's request log holds an entry for each of the two report paths.
        assertTrue(backend.requests.containsAll(Arrays.asList("/api/v7/ssp/adshowreport null", "/api/v7/ssp/adclickreport null")));
    }
}
