/*
 * Serves the game's three rewarded-video calls by loading an ad through either a joint platform
 * config or the current ad SDK config, and reports load, error and close events back to the game
 * through LetoActivity. With a joint config, fetchVideoAd asks the platform router for ads, falls
 * back to loadVideoAd on error and then to a default ad from MgcAdRequester. Without one,
 * loadVideoAd drives an SDK video ad, and its listener shows the ad once it has loaded if a show
 * is pending. Platform ads without an SDK fallback play in a dialog, which opens only after the
 * game has answered onAppHide. The callbacks share adBean, adLoaded, showRequested and the report
 * flags, which are reset when an ad is dismissed, while a broadcast receiver reports downloads and
 * installs started from the ad and launches the installer.
 */
package com.vallavan.lib.leto.api.ad;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.ad.dialog.AdDialogFactory;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.trace.LetoLog;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.BaseVideoAd;
import com.pelnefen.game.base.ad.IVideoAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.MgcAdDotRequestBean;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.ad.platform.AdCallback;
import com.pelnefen.game.base.ad.platform.AdPlatformRouter;
import com.pelnefen.game.base.ad.platform.MgcAdRequester;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listed name matches a public method below that takes a handler id, a JSON data string and a
 * session; the show and load calls answer through invokeCallback with 0 for success and 1 for
 * failure.
 */
@ApiMethod(value = {"createRewardedVideoAd", "showAppRewardedVideoAd", "loadAppRewardedVideoAd"})
public class RewardedVideoAdModule extends AbsModule implements ReportCallback {
    DotManager reporter;
    // Ad currently held from the platform or default source; it is set in the ads-loaded
    // callbacks, cleared on dismiss and destroy, and read by onResume, onPause and the install
    // receiver.
    MgcAdBean adBean;
    // Set when the game asks to show; onAdLoaded uses it to show an ad that finishes loading
    // later, and dismiss, dialog close, back key and dialog error clear it.
    boolean showRequested = false;
    // Set before a load starts, so a second loadAppRewardedVideoAd during a pending fetch answers
    // success at once; it is cleared on dismiss, on default-ad failure and by
    // createRewardedVideoAd.
    private boolean adLoaded;
    boolean receiverRegistered = false;
    // Passed to the SDK when the video ad is created; the constructor sets it from the app config.
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    // Guards so exposure and click URLs fire once per ad; both flags are reset in onDismissed.
    boolean exposeReported = false;
    boolean clickReported = false;

    // SDK ad object; loadVideoAd creates it only when null and reuses it afterwards, while the
    // toutiao fallback path in fetchVideoAd replaces it.
    BaseVideoAd videoAd;
    // Taken from the activity in loadVideoAd; it stays null until that method has run with a
    // current config, and fetchVideoAd passes it on as it stands.
    ViewGroup container;
    IVideoAdListener adListener;

    // Dialog for platform and default ads; showVideoDialog creates it asynchronously after the
    // game answers onAppHide.
    Dialog dialog;
    // Built on first use in showVideoDialog and reused for every later dialog.
    AdDialogFactory.DialogListener dialogCallback;
    AppConfig gameInfo;
    // One receiver handles both download-complete and package-added broadcasts registered in the
    // constructor; download results are matched against the download id stored in the VideoAdView
    // singleton.
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("AdDownloadReceiver", "recv: " + intent.getAction());
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Only the download started from the ad view is handled; other downloads
                // completing on the device are ignored.
                if(VideoAdView.getInstance(context).getDownloadId() == completeDownloadId) {
                    DownloadManager downloadManager = (DownloadManager) context
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(completeDownloadId);
                    Cursor cur = downloadManager.query(query);
                    int columnIndex;
                    // The status and reason columns are read only when the query returns a row;
                    // with no row, the stored download id is reset to 0 in the else branch.
                    if (cur != null && cur.moveToFirst()) {
                        columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cur.getInt(columnIndex);
                        int columnReason = cur.getColumnIndex(DownloadManager.COLUMN_REASON);
                        int reason = cur.getInt(columnReason);
                        switch (status) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                String fileUri = null;
                                // Above API 23 the local file comes from the content URI column
                                // and is converted to a path; older releases read the filename
                                // column directly.
                                if (android.os.Build.VERSION.SDK_INT > 23) {
                                    fileUri = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    if (fileUri != null) {
                                        fileUri = Uri.parse(fileUri).getPath();
                                    }
                                } else {
                                    fileUri = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                }
                                File file = new File(fileUri);
                                // The installer starts only if the file exists, but the downloaded
                                // report below is sent for every successful status.
                                if (file.exists()) {
                                    BaseAppUtil.installApk(context, file);
                                }
                                VideoAdView.getInstance(appContext).reportDownloaded();
                                break;
                            case DownloadManager.STATUS_FAILED:
                                break;
                            case DownloadManager.STATUS_PAUSED:
                                break;
                            case DownloadManager.STATUS_PENDING:
                            case DownloadManager.STATUS_RUNNING:
                            default:
                                break;
                        }
                    } else {
                        VideoAdView.getInstance(appContext).setDownloadId(0);
                    }
                    if (cur != null) {
                        cur.close();
                    }
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                long clickDownloadIds[] = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            } else if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                if(adBean != null) {
                    // The data string has the form package:name, so dropping its first eight
                    // characters leaves the package name, compared ignoring case with the ad's
                    // target package; adActionType 2 reports any install regardless of package.
                    if(intent.getDataString().substring(8).equalsIgnoreCase(adBean.dappName) || adBean.adActionType == 2) {
                        VideoAdView.getInstance(appContext).reportInstalled();
                    }
                }
            }
        }
    };


    // Registers the same receiver twice, once for download completion and once for package
    // installs with the package scheme, and builds the listener shared by every SDK ad;
    // receiverRegistered lets onDestroy undo both registrations once.
    public RewardedVideoAdModule(Context context, AppConfig appInfo) {
        super(context);
        reporter = DotManager.getInstance(context);
        gameInfo = appInfo;
        VideoAdView.getInstance(appContext).setAppConfig(appInfo);

        IntentFilter intentFilterInstall = new IntentFilter();
        intentFilterInstall.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilterInstall.addDataScheme("package");

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, filter);
        context.registerReceiver(downloadReceiver, intentFilterInstall);

        // Any value other than portrait, ignoring case, selects landscape; for example a config
        // value of landscape gives ORIENTATION_LANDSCAPE.
        if (appInfo.getDeviceOrientation().equalsIgnoreCase("portrait")) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        receiverRegistered = true;
        adListener = new IVideoAdListener() {
            @Override
            public void onPresent() {
                // Exposure URLs come from the list stored under key "0"; the flag is set only when
                // the map is non-empty, so an ad without exposure URLs is checked again on each
                // present.
                if (exposeReported) return;

                if(adBean != null && adBean.exposeReportUrls != null && adBean.exposeReportUrls.size() > 0){
                    List<String> exposeReportUrlList = adBean.exposeReportUrls.get("0");
                    if(exposeReportUrlList != null && exposeReportUrlList.size() > 0){
                        for (int i = 0; i < exposeReportUrlList.size(); i++) {
                            DotManager.getInstance(appContext).reportDot(exposeReportUrlList.get(i),null);
                        }
                    }

                    exposeReported = true;
                }
            }

            @Override
            public void onClick() {
                // Click URLs are sent in list order; as with exposure, the flag is set only when
                // at least one URL exists.
                if (clickReported) return;

                if(adBean != null && adBean.clickReportUrls != null && adBean.clickReportUrls.size() > 0){
                    for (int i = 0; i < adBean.clickReportUrls.size(); i++) {
                        DotManager.getInstance(appContext).reportDot(adBean.clickReportUrls.get(i),null);
                    }

                    clickReported = true;
                }
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onDismissed() {
                // Ends the ad cycle by hiding the container and clearing the request, load, ad and
                // report state so the next load starts fresh, then tells the game the video ended.
                if (container != null)
                    container.setVisibility(View.GONE);
                showRequested = false;
                adLoaded = false;
                adBean = null;
                exposeReported = false;
                clickReported = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JsonObject resp = new JsonObject();
                        resp.addProperty("isEnded", true);
                        LetoActivity activity = (LetoActivity) appContext;
                        activity.dispatchEvent("onAppRewardedVideoAdClose", resp.toString(), 0);
                    }
                });
            }

            // Reports errCode -1 with the SDK message; unlike onDismissed, it leaves adLoaded,
            // showRequested and adBean as they are.
            @Override
            public void onFailed(String error) {
                if (container != null)
                    container.setVisibility(View.GONE);
                JSONObject errorMsg = new JSONObject();
                try {
                    errorMsg.put("errCode", "-1");
                    errorMsg.put("errMsg", error);
                } catch (Exception e) {
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LetoActivity activity = (LetoActivity) appContext;
                        activity.dispatchEvent("onAppRewardedVideoAdError", errorMsg.toString(), 0);
                    }
                });
            }

            @Override
            public void onAdLoaded(int duration) {
                // The load event is always sent first, then any pending show request is served
                // here; this is how showAppRewardedVideoAd shows an ad it has only started
                // loading.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LetoActivity activity = (LetoActivity) appContext;
                        activity.dispatchEvent("onAppRewardedVideoAdLoad", "{}", 0);

                        if (showRequested && videoAd != null) {
                            videoAd.show();
                        }
                    }
                });
            }

            @Override
            public void onStimulateSuccess() {
                // Sends the same close event with isEnded true as onDismissed, but resets no
                // state.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JsonObject resp = new JsonObject();
                        resp.addProperty("isEnded", true);
                        LetoActivity activity = (LetoActivity) appContext;
                        activity.dispatchEvent("onAppRewardedVideoAdClose", resp.toString(), 0);
                    }
                });
            }
        };
    }

    @Override
    public void onCreate() {
        Log.d("VideoAdModule", "onCreate");
    }

    // Invokes no callback; it clears adLoaded so the next load request really loads, parses the
    // parameters and resets the shared ad view.
    public void createRewardedVideoAd(String handlerId, String data, SessionStore session) {
        adLoaded = false;
        preloadAd(handlerId, data, session);
        VideoAdView.getInstance(appContext).reset();
    }

    /**
     * 显示视频广告
     */
    public void showAppRewardedVideoAd(String handlerId, String data, SessionStore session) {
        // With ads disabled the call returns before any callback is invoked.
        if (!Leto.isAdEnabled) {
            return;
        }
        showRequested = true;

        // When nothing is loaded yet, a joint config fetches with show-on-load. Otherwise the SDK
        // load starts and the callback only reports whether a load could begin, and the actual
        // show comes later from onAdLoaded because showRequested is now set.
        if (!adLoaded) {
            if(AdManager.getInstance().getJointConfig() != null) {
                fetchVideoAd(handlerId, data, session, true);
            } else {
                invokeCallback(session, handlerId, loadVideoAd(handlerId, data, session, true) ? 0 : 1, null);
            }

        } else {
            // Already loaded under a joint config: an SDK fallback ad is shown directly, a
            // platform ad with a video is shown in the dialog, and anything else answers 1.
            if(AdManager.getInstance().getJointConfig() != null) {
                if (videoAd != null && adBean != null && adBean.fallbackAd != null) {
                    videoAd.show();
                    invokeCallback(session, handlerId, 0, null);
                } else {
                    if (adBean != null && adBean.video != null) {
                        showVideoDialog(adBean);
                        invokeCallback(session, handlerId, 0, null);
                    } else {
                        invokeCallback(session, handlerId, 1, null);
                    }
                }
            } else {
                // Without a joint config the SDK object decides; for example, after a successful
                // loadAppRewardedVideoAd, videoAd is non-null, so show runs and the callback gets
                // 0.
                if (videoAd != null) {
                    videoAd.show();
                    invokeCallback(session, handlerId, 0, null);
                } else {
                    invokeCallback(session, handlerId, 1, null);
                }
            }
        }
    }

    // Calls SdkApi.getAd, then parses the creation parameters; malformed data, or a style entry
    // that is not an object with integer fields, is logged and swallowed so creation carries on.
    private void preloadAd(String handlerId, String data, SessionStore session) {
        SdkApi.getAd();
        try {
            JSONObject jsonObject = new JSONObject(data);
            String adUnitIdFromServer = jsonObject.optString("adUnitId");

            if (jsonObject.has("style")) {
                JSONObject styleObj = jsonObject.optJSONObject("style");
                if (styleObj.has("left")) {
                    styleObj.getInt("left");
                }
                if (styleObj.has("top")) {
                    styleObj.getInt("top");
                }
                if (styleObj.has("width")) {
                    styleObj.getInt("width");
                }
                if (styleObj.has("height")) {
                    styleObj.getInt("height");
                }
            }

        } catch (Exception e) {
            Log.w("JsApi", "createVideoAd parse params exception", e);
        }
    }

    public void loadAppRewardedVideoAd(String handlerId, String data, SessionStore session) {
        // Any dialog still open is dismissed first, so a new load closes the previous platform ad.
        if(this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (!adLoaded) {
            // Set before the fetch so a repeated call while it is pending answers 0 without a
            // second request. In the SDK path it is then overwritten with the load result; for
            // example, no current config gives false and callback 1.
            adLoaded = true;
            if(AdManager.getInstance().getJointConfig() != null) {
                fetchVideoAd(handlerId, data, session, false);
            } else {
                adLoaded = loadVideoAd(handlerId, data, session, false);
                invokeCallback(session, handlerId, adLoaded ? 0 : 1, null);
            }
        } else {
            invokeCallback(session, handlerId, 0, null);
        }
    }

    // Loads from the joint platform. The first ad returned becomes adBean, sized 640 by 360, gets
    // MGC report URLs, is saved as JSON under AD_VIDEO, and the callback gets 0. An empty result
    // goes through onError, which tries the SDK load and then the default ad.
    private void fetchVideoAd(String handlerId, String data, SessionStore session, boolean showOnLoad) {
        AdConfig config = AdManager.getInstance().getJointConfig();
        if(config == null) {
            invokeCallback(session, handlerId, 1, null);
        } else {
            AdPlatformRouter.loadVideo(appContext, config.getApp_id(), config.getVideo_pos_id(), new AdCallback() {
                @Override
                public void onAdsLoaded(List<MgcAdBean> ads) {
                    if (ads != null && ads.size() > 0) {
                        adBean = ads.get(0);
                        adBean.width = 640;
                        adBean.height = 360;

                        buildReportUrls(config);

                        // For platform yike with a toutiao fallback, an SDK ad is created for that
                        // fallback and shown on the main thread when showOnLoad; a yike fallback
                        // from another platform is neither created nor shown. Any other ad is
                        // shown in the dialog.
                        if("yike".equalsIgnoreCase(config.getPlatform()) && adBean.fallbackAd != null) {
                            if(adBean.fallbackAd.platform.equalsIgnoreCase("toutiao")) {
                                AdManager.getInstance().initAd("toutiao", (LetoActivity) appContext,
                                        adBean.fallbackAd.appId);
                                videoAd = AdManager.getInstance().createVideoAd("toutiao",
                                        (LetoActivity) appContext,
                                        container,
                                        adBean.fallbackAd.appId,
                                        adBean.fallbackAd.posId,
                                        orientation,
                                        adListener);
                                if (videoAd != null && showOnLoad && Leto.isAdEnabled) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            videoAd.show();
                                        }
                                    });
                                }
                            }

                        } else if (showOnLoad && Leto.isAdEnabled) {
                            showVideoDialog(adBean);
                        }
                        // Saved on every non-empty result, even when nothing is shown yet.
                        GameUtil.saveJson(appContext, new Gson().toJson(adBean), "AD_VIDEO");
                        invokeCallback(session, handlerId, 0, null);
                    } else {
                        // An empty list is treated like a platform error with code -1.
                        onError(-1, "无广告");
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // showOnLoad is passed on, but loadVideoAd does not read it, so any show then
                    // depends on showRequested in onAdLoaded.
                    if (!loadVideoAd(handlerId, data, session, showOnLoad)) {
                        fetchAdFallback(handlerId, data, session);
                    } else {
                        invokeCallback(session, handlerId, 0, null);
                    }
                }
            });
        }
    }

    /**
     * 使用默认广告
     */
    private void fetchAdFallback(String handlerId, String data, SessionStore session) {
        // Runs only after both the platform and the SDK load have failed, and answers the same
        // handler id the original request carried.
        MgcAdRequester.fetchDefaultVideo(appContext, new AdCallback() {
            @Override
            public void onAdsLoaded(List<MgcAdBean> ads) {
                if (ads != null && ads.size() > 0) {
                    adBean = ads.get(0);
                    adBean.width = 640;
                    adBean.height = 360;

                    // Here showRequested decides, not a showOnLoad flag, so a default ad fetched
                    // during loadAppRewardedVideoAd is shown only if a show is already pending.
                    if (showRequested && Leto.isAdEnabled) {
                        showVideoDialog(adBean);
                    }
                    GameUtil.saveJson(appContext, new Gson().toJson(adBean), "AD_VIDEO");
                    invokeCallback(session, handlerId, 0, null);
                } else {
                    onError(-1, "无广告");
                }
            }

            @Override
            public void onError(int code, String message) {
                // Clearing adLoaded lets the next load retry; the game receives both an error
                // event and callback 1 carrying the same message.
                adLoaded = false;
                JSONObject errorMsg = new JSONObject();
                try {
                    errorMsg.put("errMsg", message);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LetoActivity activity = (LetoActivity) appContext;
                            activity.dispatchEvent("onAppRewardedVideoAdError", errorMsg.toString(), 0);
                        }
                    });
                } catch (Exception e) {
                    LetoLog.warn("JsApi", "checkSession failed, assemble exception message to json error!");
                }
                invokeCallback(session, handlerId, 1, errorMsg);
            }
        });
    }

    // Returns true once an SDK ad object exists and load has been called, not when the ad is
    // ready; readiness arrives later through onAdLoaded. Without a current SDK config it returns
    // false and changes nothing.
    private boolean loadVideoAd(String handlerId, String data, SessionStore session, boolean showOnLoad) {
        if (AdManager.getInstance().getCurrentConfig() != null) {
            container = ((LetoActivity) appContext).getAdContainer();
            // Created once and reused, so later loads call load on the same instance and listener.
            if (videoAd == null) {
                videoAd = AdManager.getInstance().createCurrentVideoAd((LetoActivity) appContext,
                        container,
                        orientation,
                        adListener);
            }
            if (videoAd != null) {
                videoAd.load();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReportSuccess() {
        Log.d("AdModule", "dot success");
    }

    @Override
    public void onReportFailure() {
        Log.d("AdModule", "dot fail");
    }

    @Override
    public void onResume() {
        // Acts only in the dialog flow, marked by a pending show and a held adBean; it then
        // resumes the shared ad view and leaves the SDK ad alone.
        if (this.showRequested && this.adBean != null) {
            VideoAdView videoView = VideoAdView.getInstance(appContext);
            if (videoView != null) {
                videoView.resume();
            }
            return;
        }
    }

    @Override
    public void onPause() {
        // Pauses the shared ad view only while it is actually playing a video.
        if (this.showRequested && this.adBean != null) {
            VideoAdView videoView = VideoAdView.getInstance(appContext);
            if (videoView != null  && videoView.isPlayingVideo()) {
                videoView.pause();
            }
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag stops a second onDestroy from unregistering again; one unregisterReceiver call
        // removes both filters registered in the constructor.
        if (receiverRegistered) {
            appContext.unregisterReceiver(downloadReceiver);
            receiverRegistered = false;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        adBean = null;
    }

    // Requires adBean to be set. Builds one dot request from the ad ids, the game id (empty
    // without gameInfo), the package name and the MGC_APPID manifest value, serialises it with
    // Gson, encodes the bytes with EncodeUtil and URL-encodes them as UTF-8 into the d parameter.
    // Both URLs carry the same payload and differ only in endpoint; on any exception they stay as
    // they were.
    private void buildReportUrls(AdConfig config) {
        String mgc_appId = BaseAppUtil.getMetaStringValue(appContext, "MGC_APPID");

        MgcAdDotRequestBean bean = new MgcAdDotRequestBean();
        bean.ad_app_id = adBean.appId;
        bean.ad_postId = adBean.posId;
        bean.pt = 5;
        bean.gameid = this.gameInfo != null ? this.gameInfo.getAppId() : "";
        bean.code = adBean.adId;
        bean.pack = appContext.getPackageName();
        bean.gameagentid = mgc_appId;
        // For yike, the reported position id is the config's video position rather than the ad's
        // own.
        if("yike".equalsIgnoreCase(config.getPlatform())) {
            bean.ad_postId = config.getVideo_pos_id();
        }

        bean.ad_op = 1;// 投放
        bean.ad_op = 2;// 曝光
        try {
            String exposeReportUrl = SdkApi.getMgcAdShowDot() + "?d=" +
                    URLEncoder.encode(com.pelnefen.game.base.util.EncodeUtil.encode(new Gson().toJson(bean).getBytes()), "utf-8");

            String clickReportUrl = SdkApi.getMgcAdClickDot() + "?d=" +
                    URLEncoder.encode(com.pelnefen.game.base.util.EncodeUtil.encode(new Gson().toJson(bean).getBytes()), "utf-8");

            adBean.mgcExposeReportUrl = exposeReportUrl;
            adBean.mgcClickReportUrl = clickReportUrl;

        } catch (Exception e) {
        }
    }

    /**
     * 先暂停游戏
     * @param adBean
     */
    private void showVideoDialog(final MgcAdBean adBean) {
        // A new request first closes any dialog still showing and drops the reference, so only one
        // ad dialog is kept.
        if (adBean == null) {
            return;
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = null;
        // The listener reads the module's fields at call time, so one instance serves every dialog
        // created later.
        if (this.dialogCallback == null) {
            this.dialogCallback = new AdDialogFactory.DialogListener() {
                @Override
                public void onClose() {
                    // Normal end: reports isEnded true, resets the ad view, then brings the game
                    // back with foreground and onAppShow events carrying the launch info.
                    showRequested = false;
                    VideoAdView.getInstance(appContext).reset();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JsonObject resp = new JsonObject();
                            resp.addProperty("isEnded", true);
                            LetoActivity activity = (LetoActivity) appContext;
                            activity.dispatchEvent("onAppRewardedVideoAdClose", resp.toString(), 0);
                            activity.dispatchEvent("onAppEnterForeground", "{}", 0);
                            activity.dispatchEvent("onAppShow", gameInfo.getAppLaunchInfo().toString(), 0);
                        }
                    });
                }

                @Override
                public void onBackKey() {
                    // Reports isEnded false and resumes the game the same way as onClose, but does
                    // not reset the ad view.
                    showRequested = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JsonObject resp = new JsonObject();
                            resp.addProperty("isEnded", false);
                            LetoActivity activity = (LetoActivity) appContext;
                            activity.dispatchEvent("onAppRewardedVideoAdClose", resp.toString(), 0);
                            activity.dispatchEvent("onAppEnterForeground", "{}", 0);
                            activity.dispatchEvent("onAppShow", gameInfo.getAppLaunchInfo().toString(), 0);
                        }
                    });
                }

                @Override
                public void onMessage(String message) {
                    // Reports errCode 1003 with the dialog's message, then closes the dialog and
                    // clears the show request.
                    final JSONObject errorMsg = new JSONObject();
                    try {
                        errorMsg.put("errMsg", message);
                        errorMsg.put("errCode", "1003");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LetoActivity activity = (LetoActivity) appContext;
                            activity.dispatchEvent("onAppRewardedVideoAdError", errorMsg.toString(), 0);
                        }
                    });
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    showRequested = false;
                }
            };
        }
        // Order matters: the game is sent to background in hang mode and hidden first, and the
        // dialog is created only in the onAppHide reply, on the UI handler; showRequested is set
        // there so onResume and onPause treat the dialog as active.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LetoActivity activity = (LetoActivity) appContext;
                activity.dispatchEvent("onAppEnterBackground", "{\"mode\":\"hang\"}", 0);
                activity.dispatchEventWithCallback("onAppHide", "{}", 0, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        onResult((String)o);
                    }

                    public void onResult(String result) {
                        UiHandler.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dialog = AdDialogFactory.create(appContext, adBean, dialogCallback);
                                showRequested = true;
                            }
                        });
                    }
                });
            }
        });
    }
}
