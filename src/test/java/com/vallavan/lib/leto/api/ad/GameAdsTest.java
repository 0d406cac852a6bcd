package com.vallavan.lib.leto.api.ad;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.pelnefen.game.base.TestBackend;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.ad.bean.mgc.VideoBean;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.db.SP;
import com.vallavan.lib.leto.GameScreen;
import com.vallavan.lib.leto.RecordingWebView;
import com.vallavan.lib.leto.api.ad.dialog.AdDialogFactory;
import com.vallavan.lib.leto.api.ad2.BannerAd;
import com.vallavan.lib.leto.api.ad2.SplashAd;
import com.vallavan.lib.leto.api.vast.Vast;
import com.vallavan.lib.leto.api.vast.VastParser;
import com.vallavan.lib.leto.main.LetoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Backend;

import static com.pelnefen.game.base.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class GameAdsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;

    /** Starts the ad manager as the SDK's start does: the policy's joint platform is yike. */
    @Before
    public void setUp() throws Exception {
        // The backend records each request as path, a space, and its data parameter:
        // "/ads/start?data=first" gives "/ads/start first", and a request without data gives
        // "/ads/show null".
        backend = TestBackend.start();
        SP.init(context);
        // Cleared so that each test builds its own manager.
        AdManager.instance = null;
        AdManager.init(context);
        // The joint config loads asynchronously.
        await(() -> AdManager.getInstance().getJointConfig() != null);
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock, running every timer due within that span, such as
        // countdowns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Prepares a player for the video view's ad, as the view would, and tells the view it is ready. */
    private static MediaPlayer prepare(VideoView video) throws Exception {
        String path = shadowOf(video).getVideoPath();
        // The media lasts 15000 ms and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(15000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // The view keeps its player in this field. Setting it makes the view's calls, such as
        // volume, reach this player.
        ReflectionHelpers.setField(video, "mMediaPlayer", player);
        // The shadow VideoView never prepares anything itself, so its listener is called by hand.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return player;
    }

    private static List<Boolean> ended(GameScreen screen) throws Exception {
        List<Boolean> ended = new ArrayList<>();
        for (JSONObject close : screen.events("onAppRewardedVideoAdClose")) {
            ended.add(close.getBoolean("isEnded"));
        }
        return ended;
    }

    @Test
    public void appBannerShowsTheRoutedBannerInTheAdContainer_hideAndDestroyRemoveIt() throws Exception {
        AdManager.getInstance().currentAdConfig = null;
        GameScreen screen = GameScreen.open("1001");
        ViewGroup container = screen.activity.getAdContainer();
        assertEquals("createAppBannerAd:ok", screen.call("createAppBannerAd", "{\"adUnitId\":\"u1\"}").getString("errMsg"));
        screen.call("showAppBannerAd", "{}");
        // Waits until the ad's image view has its picture, not just until it is added.
        await(() -> container.getChildCount() == 1 && ((ImageView) container.findViewById(99980)).getDrawable() != null);
        await(() -> backend.requests.contains("/ads/show null"));

        screen.call("hideAppBannerAd", "{}");
        // Hiding removes the view at once, with no wait.
        assertEquals(0, container.getChildCount());
        screen.call("showAppBannerAd", "{}");
        await(() -> container.getChildCount() == 1);
        screen.call("destroyAppBannerAd", "{}");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void appBannerTappedTwiceReportsOneClick() throws Exception {
        AdManager.getInstance().currentAdConfig = null;
        GameScreen screen = GameScreen.open("1001");
        ViewGroup container = screen.activity.getAdContainer();
        screen.call("createAppBannerAd", "{\"adUnitId\":\"u1\"}");
        screen.call("showAppBannerAd", "{}");
        await(() -> container.getChildCount() == 1 && ((ImageView) container.findViewById(99980)).getDrawable() != null);
        // Counted first, because earlier requests on this backend may already hold clicks.
        int clicks = Collections.frequency(backend.requests, "/ads/click null");
        ImageView image = container.findViewById(99980);
        // Two full taps, each with the same timestamps.
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        await(() -> Collections.frequency(backend.requests, "/ads/click null") > clicks);
        // Leaves time for a second click report to arrive before the final count.
        Thread.sleep(500);
        assertEquals(clicks + 1, Collections.frequency(backend.requests, "/ads/click null"));
    }

    @Test
    public void aSkippedSplashStopsItsCountdown() throws Exception {
        GameModel game = GameScreen.gameInfo("1001");
        game.setIs_kp_ad(1);
        GameScreen.jump(game);
        ViewGroup container = GameScreen.started().activity.getAdContainer();
        await(() -> container.getChildCount() == 1 && ((ImageView) container.findViewById(99980)).getDrawable() != null);
        TextView countdown = container.findViewById(99983);
        idleFor(2);
        container.findViewById(99984).performClick();
        // Skipping removes the splash at once.
        assertEquals(0, container.getChildCount());
        String shown = countdown.getText().toString();
        // Four more seconds leave the text unchanged, so the countdown has stopped.
        idleFor(4);
        assertEquals(shown, countdown.getText().toString());
    }

    @Test
    public void rewardedVideoPlaysAndReportsLoadCloseAndEnded_skipIsUnfinished_muteAndEndCardWork() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        // The page calls it without waiting: it answers nothing.
        ((LetoActivity.JsBridge) shadowOf(screen.webView).getJavascriptInterface("LetoJsBridge"))
                .invoke("createRewardedVideoAd", "{\"adUnitId\":\"v1\"}", "create");
        assertEquals("loadAppRewardedVideoAd:ok", screen.call("loadAppRewardedVideoAd", "{}").getString("errMsg"));
        assertEquals("showAppRewardedVideoAd:ok", screen.call("showAppRewardedVideoAd", "{}").getString("errMsg"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        VideoView video = dialog.findViewById(99986);
        assertEquals(backend.url() + "/ads/racer.mp4", shadowOf(video).getVideoPath());
        MediaPlayer player = prepare(video);
        // The load event is told only after the player is prepared.
        await(() -> screen.events("onAppRewardedVideoAdLoad").size() == 1);

        CheckBox mute = dialog.findViewById(99989);
        mute.performClick();
        // Muting sets the volume to 0; unmuting sets it back to 1.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        mute.performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

        // The end card's button: this ad is an app, so it downloads it; a link ad opens its page.
        dialog.findViewById(99993).performClick();
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long download = VideoAdView.getInstance(context).getDownloadId();
        assertEquals("https://ads.example/racer", shadowOf(shadowOf(downloads).getRequest(download)).getUri().toString());
        // Type 1 makes the ad a link ad, so the next tap opens its page instead of downloading.
        VideoAdView.getInstance(context).adBean.adActionType = 1;
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ads.example/racer"));
        // A browser is registered so the view intent resolves.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(browse, ShadowResolveInfo.newResolveInfo("browser", "browser", "browser.Browser"));
        dialog.findViewById(99993).performClick();
        ViewGroup card = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        card.getChildAt(1).performClick();
        assertEquals(browse.getData(), shadowOf(screen.activity).getNextStartedActivity().getData());
        card.getChildAt(2).performClick();

        player.start();
        // 16 s passes the media's 15 s, so playback ends and the close button shows.
        idleFor(16);
        TextView close = dialog.findViewById(99981);
        assertEquals(android.view.View.VISIBLE, close.getVisibility());
        close.performClick();
        await(() -> ended(screen).size() == 1);
        assertEquals(true, ended(screen).get(0));

        screen.call("showAppRewardedVideoAd", "{}");
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // Closed with back before the end, so isEnded is false.
        ShadowDialog.getLatestDialog().onBackPressed();
        await(() -> ended(screen).size() == 2);
        assertEquals(false, ended(screen).get(1));
    }

    @Test
    public void rewardedVideoShownBeforeLoadWithoutAJointConfigAnswersTheCall() throws Exception {
        AdManager.getInstance().jointAdConfig = null;
        GameScreen screen = GameScreen.open("1001");
        assertEquals("showAppRewardedVideoAd:ok", screen.call("showAppRewardedVideoAd", "{}").getString("errMsg"));
    }

    @Test
    public void rewardedVideoLoadWithNoAdConfigFails() throws Exception {
        AdManager.getInstance().jointAdConfig = null;
        AdManager.getInstance().currentAdConfig = null;
        GameScreen screen = GameScreen.open("1001");
        assertEquals("loadAppRewardedVideoAd:fail", screen.call("loadAppRewardedVideoAd", "{}").getString("errMsg"));
    }

    @Test
    public void rewardedVideoLoadAnswersWhenTheJointServerHasNoAdAndTheSdkAdLoads() throws Exception {
        // The yike server has no ad for this slot; the SDK's (toutiao's) video loads instead.
        AdManager.getInstance().getJointConfig().setVideo_pos_id("yike-none");
        GameScreen screen = GameScreen.open("1001");
        assertEquals("loadAppRewardedVideoAd:ok", screen.call("loadAppRewardedVideoAd", "{}").getString("errMsg"));
    }

    @Test
    public void rewardedVideoFallsBackToTheDefaultVideoWhichPlaysToItsEnd() throws Exception {
        // Neither the yike server nor an SDK has an ad, so the backend's default video is shown.
        AdManager.getInstance().getJointConfig().setVideo_pos_id("yike-none");
        AdManager.getInstance().currentAdConfig = null;
        GameScreen screen = GameScreen.open("1001");
        assertEquals("showAppRewardedVideoAd:ok", screen.call("showAppRewardedVideoAd", "{}").getString("errMsg"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        VideoView video = ShadowDialog.getLatestDialog().findViewById(99986);
        MediaPlayer player = prepare(video);
        player.start();
        idleFor(16);
        ShadowDialog.getLatestDialog().<TextView>findViewById(99981).performClick();
        await(() -> ended(screen).size() == 1);
        assertEquals(true, ended(screen).get(0));
    }

    private MgcAdBean vastAd(String vast) {
        MgcAdBean ad = new MgcAdBean();
        ad.video = new VideoBean();
        ad.video.xmltype = 1;
        // Every URL placeholder becomes the test backend's address.
        ad.video.vastxml = vast.replace("URL", backend.url());
        ad.alternateClickUrl = "https://ads.example/racer";
        return ad;
    }

    @Test
    public void aVastDurationWithMillisecondsIsReadBeforeThePlayerIsReady() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        // The click tracker's duration macro is filled from the VAST duration: "00:00:15.500"
        // gives "15". The click comes before any player is prepared.
        MgcAdBean ad = vastAd(VAST.replace("DURATION", "00:00:15.500").replace("/ads/click<", "/ads/click?data=__DURATION__<"));
        VideoAdView.getInstance(screen.activity).reset();
        Dialog dialog = AdDialogFactory.create(screen.activity, ad, null);
        dialog.findViewById(99986).performClick();
        await(() -> backend.requests.contains("/ads/click 15"));
        dialog.dismiss();
    }

    @Test
    public void aSecondVastAdReportsOnlyItsOwnTrackers() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        for (String name : new String[]{"first", "second"}) {
            MgcAdBean ad = vastAd(VAST.replace("DURATION", "00:00:15").replace("/ads/start<", "/ads/start?data=" + name + "<"));
            // Reset between ads so the first ad's trackers do not carry over.
            VideoAdView.getInstance(screen.activity).reset();
            Dialog dialog = AdDialogFactory.create(screen.activity, ad, null);
            prepare(dialog.findViewById(99986));
            await(() -> backend.requests.contains("/ads/start " + name));
            dialog.dismiss();
        }
        Thread.sleep(500);
        // The first ad's start is still reported only once after the second ad played.
        assertEquals(1, Collections.frequency(backend.requests, "/ads/start first"));
    }

    @Test
    public void aVideoAdPlayedToTheEndOnAnotherPlatformCountsItsImpressionOnce() throws Exception {
        // The policy's joint platform is AdView: its impression URLs take no play_percent.
        AdManager.getInstance().jointAdConfig = AdManager.getInstance().getConfig("adview");
        GameScreen screen = GameScreen.open("1001");
        MgcAdBean ad = vastAd(VAST.replace("DURATION", "00:00:15").replace("/ads/complete<", "/ads/complete?data=impression<"));
        // The impression URL is set under key "0".
        ad.exposeReportUrls.put("0", Collections.singletonList(backend.url() + "/ads/show?data=impression"));
        VideoAdView.getInstance(screen.activity).reset();
        Dialog dialog = AdDialogFactory.create(screen.activity, ad, null);
        MediaPlayer player = prepare(dialog.findViewById(99986));
        player.start();
        idleFor(16);
        await(() -> backend.requests.contains("/ads/complete impression"));
        Thread.sleep(500);
        // The impression is reported once, even though the video played to its end.
        assertEquals(1, Collections.frequency(backend.requests, "/ads/show impression"));
        dialog.dismiss();
    }

    /**
     * DURATION and URL are placeholders that the tests replace.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"v1\"><InLine><AdTitle>Racer</AdTitle>"
            + "<Creatives><Creative id=\"c1\"><Linear><Duration>DURATION</Duration><TrackingEvents>"
            + "<Tracking event=\"start\">URL/ads/start</Tracking><Tracking event=\"complete\">URL/ads/complete</Tracking>"
            + "</TrackingEvents><VideoClicks><ClickThrough>https://ads.example/racer</ClickThrough>"
            + "<ClickTracking>URL/ads/click</ClickTracking></VideoClicks><MediaFiles>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">URL/ads/racer.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    @Test
    public void aVastAdPlaysItsMediaFileAndReportsItsTrackers_anUnreadableDurationDoesNotStopIt() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        for (String duration : new String[]{"00:00:15", "00:00:15.000"}) {
            MgcAdBean ad = new MgcAdBean();
            ad.video = new VideoBean();
            ad.video.xmltype = 1;
            ad.video.vastxml = VAST.replace("DURATION", duration).replace("URL", backend.url());
            ad.alternateClickUrl = "https://ads.example/racer";
            // Counted per round, because the backend keeps the earlier rounds' requests.
            int starts = Collections.frequency(backend.requests, "/ads/start null");
            int clicks = Collections.frequency(backend.requests, "/ads/click null");
            VideoAdView.getInstance(screen.activity).reset();
            Dialog dialog = AdDialogFactory.create(screen.activity, ad, null);
            VideoView video = dialog.findViewById(99986);
            assertEquals(backend.url() + "/ads/racer.mp4", shadowOf(video).getVideoPath());
            prepare(video);
            // A tap on the video reports the click tracker.
            dialog.findViewById(99986).performClick();
            await(() -> Collections.frequency(backend.requests, "/ads/start null") > starts
                    && Collections.frequency(backend.requests, "/ads/click null") > clicks);
            dialog.dismiss();
        }
    }

    @Test
    public void aVastWrapperWithoutItsInLineIsToldAsAPlaybackError() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        List<String> heard = new ArrayList<>();
        MgcAdBean ad = vastAd(vastOf("<Ad id=\"w1\"><Wrapper><AdSystem>ads</AdSystem><VASTAdTagURI>URL/ads/vast</VASTAdTagURI>"
                + "<Impression>URL/ads/show</Impression></Wrapper></Ad>"));
        VideoAdView.getInstance(screen.activity).reset();
        AdDialogFactory.create(screen.activity, ad, new AdDialogFactory.DialogListener() {
            public void onClose() { heard.add("close"); }
            public void onBackKey() { heard.add("back"); }
            public void onMessage(String message) { heard.add(message); }
        }).dismiss();
        await(() -> !heard.isEmpty());
        // Only the error is heard, with neither close nor back.
        assertEquals(Collections.singletonList("广告播放错误"), heard);
    }

    /** A VAST document of the given Ads. */
    private static String vastOf(String... ads) {
        return "<VAST version=\"3.0\">" + String.join("", ads) + "</VAST>";
    }

    /**
     * A single <Ad>…</Ad> cut out of VAST.
     */
    private static final String VAST_AD = VAST.substring(VAST.indexOf("<Ad "), VAST.indexOf("</VAST>"));

    @Test
    public void twoVastDocumentsParsedAtOnceAreEachReadWhole() throws Exception {
        // 50 ads make each parse long enough for the two threads to overlap.
        String doc = vastOf(Collections.nCopies(50, VAST_AD).toArray(new String[0]));
        String whole = new Gson().toJson(VastParser.parse(doc));
        List<String> parsed = Collections.synchronizedList(new ArrayList<String>());
        Runnable parse = () -> {
            for (int i = 0; i < 20; i++) {
                parsed.add(new Gson().toJson(VastParser.parse(doc)));
            }
        };
        Thread other = new Thread(parse);
        other.start();
        parse.run();
        other.join();
        // 2 threads × 20 parses = 40, each matching the single parse.
        assertEquals(40, Collections.frequency(parsed, whole));
    }

    @Test
    public void aCompanionCreativesTrackingDoesNotDropTheAdsAfterIt() {
        String companion = "<Creative id=\"c2\"><CompanionAds><Companion><TrackingEvents>"
                + "<Tracking event=\"creativeView\">URL/ads/view</Tracking></TrackingEvents></Companion></CompanionAds></Creative>";
        Vast vast = VastParser.parse(vastOf(VAST_AD.replace("</Creatives>", companion + "</Creatives>"),
                VAST_AD.replace("racer.mp4", "second.mp4")));
        assertEquals(2, vast.getAds().size());
        assertEquals("URL/ads/second.mp4", vast.getAds().get(1).getInLine().getCreatives().getCreative()
                .getLinears().get(0).getMediaFiles().getMediaFiles().get(0).value);
    }

    @Test
    public void aLoadedBannerIsShownOnlyByShow() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        ViewGroup container = screen.activity.getAdContainer();
        List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        BannerAd banner = new BannerAd(screen.activity, container, "1001", "", Configuration.ORIENTATION_PORTRAIT, new IAdListener() {
            public void onAdLoaded(int size) { heard.add("loaded"); }
            public void onFailed(String msg) {}
            public void onPresent() {}
            public void onClick() {}
            public void onDismissed() {}
            public void onStimulateSuccess() {}
        });
        banner.load();
        await(() -> heard.contains("loaded"));
        // A further second still shows nothing: load alone never shows the banner.
        idleFor(1);
        assertEquals(0, container.getChildCount());
        banner.show();
        await(() -> container.getChildCount() == 1);
    }

    @Test
    public void aSplashClosedByItsCountdownOrDestroyedShowsAgain() throws Exception {
        GameScreen screen = GameScreen.open("1001");
        ViewGroup container = screen.activity.getAdContainer();
        // As a game opened with the splash flag makes it.
        SplashAd splash = new SplashAd(screen.activity, container, "1001", "", 5, null);
        await(() -> container.getChildCount() == 1);
        // 6 s passes the 5 s countdown.
        idleFor(6);
        assertEquals(0, container.getChildCount());
        splash.show();
        await(() -> container.getChildCount() == 1 && ((ImageView) container.findViewById(99980)).getDrawable() != null);
        // After destroy, show must still bring the splash back.
        splash.destroy();
        splash.show();
        await(() -> container.getChildCount() == 1);
    }

    @Test
    public void aGameWithTheSplashFlagOpensWithTheSplashAdWhichCountsDownAndCloses() throws Exception {
        GameModel game = GameScreen.gameInfo("1001");
        game.setIs_kp_ad(1);
        GameScreen.jump(game);
        LetoActivity activity = GameScreen.started().activity;
        ViewGroup container = activity.getAdContainer();
        await(() -> container.getChildCount() == 1 && ((ImageView) container.findViewById(99980)).getDrawable() != null);
        idleFor(2);
        assertEquals("2s", ((TextView) container.findViewById(99983)).getText().toString());
        // Six seconds in all closes it.
        idleFor(4);
        assertEquals(0, container.getChildCount());
    }
}
