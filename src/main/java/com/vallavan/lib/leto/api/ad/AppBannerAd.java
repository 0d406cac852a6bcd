/*
 * Handles a game's banner-ad requests inside a LetoActivity: create, show, hide and destroy each
 * act on a single BaseAd held in bannerAd. That ad is built either by AdManager or directly as a
 * BannerAd, and the calls answer the session through invokeCallback with code 0. Load results
 * arrive on adListener, which sets adLoaded and posts onAppBannerAdLoad or onAppBannerAdError
 * events to the activity through handler. The adLoaded and adShowing flags decide whether a show
 * call builds an ad or reuses the one held. The constructor registers a broadcast receiver for
 * finished downloads and added packages, and release() unregisters it.
 */
package com.vallavan.lib.leto.api.ad;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.ad2.BannerAd;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.main.LetoActivity;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.BaseAppUtil;

import java.io.File;

import org.json.JSONObject;

@ApiMethod(
        value = {"loadAd", "createAppBannerAd", "showAppBannerAd", "hideAppBannerAd", "destroyAppBannerAd"})
public class AppBannerAd extends com.vallavan.lib.leto.api.BaseModule implements ReportCallback {

    // Set only by createAppBannerAd from the activity. Until that runs, any banner built here is
    // given null as its container.
    ViewGroup bannerContainer;
    // Becomes true when the listener reports a load, and is reset by create, destroy and release.
    // While it is false, a show call goes through the building helpers instead of just showing
    // bannerAd.
    private boolean adLoaded;
    private String appKey = "YOUR_APP_KEY";
    private String appSecret = "YOUR_APP_SECRET";
    private String adUnitId = "YOUR_AD_UNIT_ID";
    private int bannerWidth = 320;
    private int bannerHeight = 50;
    MgcAdBean mgcAdBean;
    // Stops show from rebuilding while a banner is up. show sets it, and hide, destroy, create,
    // release and the listener's onDismissed clear it.
    boolean adShowing = false;
    private long lastTimestamp = 0;
    DotManager dotManager;
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    AppConfig appConfig;
    // Only loadAd replaces an existing instance, and it destroys the old one first. The show
    // helpers create an ad only while this is null.
    BaseAd bannerAd;

    public AppBannerAd(Context context, AppConfig appConfig) {
        super(context);
        this.dotManager = DotManager.getInstance(context);
        this.appConfig = appConfig;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");

        IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // One receiver is registered under two filters. The package-added filter needs the package
        // data scheme, and a filter with a scheme would not match the download-complete broadcast,
        // which carries no data.
        context.registerReceiver(downloadReceiver, downloadFilter);
        context.registerReceiver(downloadReceiver, intentFilter);
        receiverRegistered = true;

        // Any case of "portrait" maps to portrait, and every other value, including an empty one,
        // maps to landscape.
        if (this.appConfig.getDeviceOrientation().equalsIgnoreCase("portrait")) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        // The callbacks post their events through handler instead of calling dispatchEvent
        // directly, so the activity receives them on the handler's thread. The flags themselves
        // are set on whatever thread calls the listener.
        adListener = new IAdListener() {
            @Override
            public void onAdLoaded(int i) {
                adLoaded = true;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((LetoActivity) AppBannerAd.this.context).dispatchEvent("onAppBannerAdLoad", "{}", 0);
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                // Sends {"errCode":"-1","errMsg":msg} with the code as a string. If a put throws,
                // the event still goes out with whatever fields were already added.
                JSONObject data = new JSONObject();
                try {
                    data.put("errCode", "-1");
                    data.put("errMsg", msg);
                } catch (Exception e) {
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((LetoActivity) AppBannerAd.this.context).dispatchEvent("onAppBannerAdError", data.toString(), 0);
                    }
                });
            }

            @Override
            public void onPresent() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onDismissed() {
                // Clearing the flag lets the next show call display a banner again.
                adShowing = false;
            }

            @Override
            public void onStimulateSuccess() {

            }
        };

    }

    // Resets both flags and fetches the activity's ad container before loading. A later show then
    // takes the not-loaded branch until the listener reports a load.
    public void createAppBannerAd(String handlerId, String data, final SessionStore session) {
        adLoaded = false;
        adShowing = false;
        bannerContainer = ((LetoActivity) context).getAdContainer();
        loadAd(handlerId, data, session);
    }

    public void showAppBannerAd(final String handlerId, String data, final SessionStore session) {
        if (!Leto.isAdEnabled) {
            return;
        }
        if (!adShowing) {
            if (!adLoaded) {
                if (AdManager.getInstance().getJointConfig() != null) {
                    loadAdWithFallback(handlerId, data, session, true);
                } else {
                    showCachedAd(handlerId, data, session, true);

                }
            } else {
                if (bannerAd != null) {
                    bannerAd.show();
                }
            }
        }
        // Set on every path past the ads-enabled check. A repeated show does nothing until hide,
        // destroy, create, release or onDismissed clears the flag.
        adShowing = true;
        invokeCallback(session, handlerId, 0, null);
    }

    // Destroys the banner but keeps both the reference and adLoaded. destroyAppBannerAd, by
    // contrast, also nulls bannerAd and clears adLoaded.
    public void hideAppBannerAd(final String handlerId, String data, final SessionStore session) {
        adShowing = false;
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        invokeCallback(session, handlerId, 0, null);
    }


    public void destroyAppBannerAd(final String handlerId, String data, final SessionStore session) {
        adLoaded = false;
        adShowing = false;

        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }

        invokeCallback(session, handlerId, 0, null);
    }



    // Reads adUnitId from the JSON data and then builds a new banner. It uses AdManager when that
    // has a current config, and otherwise a BannerAd with the AppConfig app id and an empty
    // position id. Malformed JSON is only logged: the ad is still built and the session still
    // answered.
    private void loadAd(final String handlerId, String data, final SessionStore session) {
        SdkApi.getAd();
        try {
            JSONObject params = new JSONObject(data);
            // optString gives an empty string when the key is absent, while a parse failure leaves
            // the previous adUnitId in place.
            adUnitId = params.optString("adUnitId");
            if (params.has("style")) {
                JSONObject style = params.optJSONObject("style");
                if (style.has("left")) {
                    int l = style.getInt("left");
                }
                if (style.has("top")) {
                    int t = style.getInt("top");
                }
                if (style.has("width")) {
                    int w = style.getInt("width");
                }
                if (style.has("height")) {
                    int h = style.getInt("height");
                }
            }

        } catch (Exception e) {
            Log.w("JsApi", "createBannerAd parse params exception", e);
        }

        if (AdManager.getInstance().getCurrentConfig() != null) {
            if (bannerAd != null) {
                bannerAd.destroy();
            }
            bannerAd = AdManager.getInstance().createBannerAd(((LetoActivity) context), bannerContainer, orientation, adListener);

        } else {
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
            bannerAd = new BannerAd(context, bannerContainer, appConfig.getAppId(), "", orientation, adListener);
        }
        invokeCallback(session, handlerId, 0, null);
    }

    @Override
    public void release() {
        super.release();
        // A single unregisterReceiver call removes both filter registrations. The flag stops a
        // second release from unregistering again, which would throw.
        if (receiverRegistered) {
            context.unregisterReceiver(downloadReceiver);
            receiverRegistered = false;
        }
        if (mgcAdBean != null) {
            mgcAdBean = null;
        }

        adLoaded = false;
        adShowing = false;
    }

    // Acts on a finished download only when its id matches the one AdViewProvider holds, and on
    // added packages only while mgcAdBean is set.
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("AdDownloadReceiver", "recv: " + intent.getAction());
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (AdViewProvider.getInstance(AppBannerAd.this.context).getDownloadId() == downloadId) {
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = manager.query(query);
                    // A failed download takes no action, and paused, pending or running states
                    // just wait for a later broadcast.
                    if (c != null && c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                        switch (status) {
                            case DownloadManager.STATUS_SUCCESSFUL: {
                                String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                String apkPath = null;
                                // Above API 23 the path comes from COLUMN_LOCAL_URI, because
                                // COLUMN_LOCAL_FILENAME is deprecated from API 24. A file: URI is
                                // reduced to its path part.
                                if (Build.VERSION.SDK_INT > 23) {
                                    if (uriString != null) {
                                        Uri uri = Uri.parse(uriString);
                                        apkPath = uri.getPath();
                                    }
                                } else
                                    apkPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                final File apkFile = new File(apkPath);
                                // The install is started only when the file exists, but
                                // reportDownloaded runs either way.
                                if (apkFile.exists()) {
                                    //安装
                                    BaseAppUtil.installApk(context, apkFile);
                                }

                                AdViewProvider.getInstance(AppBannerAd.this.context).reportDownloaded();
                            }
                            break;
                            case DownloadManager.STATUS_PAUSED:
                            case DownloadManager.STATUS_PENDING:
                            case DownloadManager.STATUS_RUNNING:
                                break;
                            case DownloadManager.STATUS_FAILED: {

                            }
                            break;
                        }
                    } else {
                        // When the query finds no row for the id, the stored download id is reset
                        // to 0.
                        AdViewProvider.getInstance(AppBannerAd.this.context).setDownloadId(0);
                    }
                    if (c != null) {
                        c.close();
                    }
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                long[] refrenceIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                if (mgcAdBean != null) {
                    // The data string has the form "package:<name>", and the 8-character prefix is
                    // cut off, so "package:com.example.game" becomes "com.example.game".
                    String packageName = intent.getDataString().substring(8);

                    // An install is reported when the package matches dappName, or whenever
                    // adActionType is 2, whatever the package.
                    if (packageName.equalsIgnoreCase(mgcAdBean.dappName) || mgcAdBean.adActionType == 2) {
                        AdViewProvider.getInstance(AppBannerAd.this.context).reportInstalled();
                    }
                }
            }
        }
    };
    private boolean receiverRegistered;
    IAdListener adListener;

    @Override
    public void onReportSuccess() {
        Log.d("AdModule", "dot success");
    }

    @Override
    public void onReportFailure() {
        Log.d("AdModule", "dot fail");
    }

    // Builds a banner through AdManager only when none is held, then shows whatever instance
    // exists.
    private void showCachedAd(final String handlerId, String data, final SessionStore session, boolean topBar) {
        if (bannerAd == null) {
            bannerAd = AdManager.getInstance().createBannerAd(((LetoActivity) context), bannerContainer, orientation, adListener);
        }
        if (bannerAd != null) {
            bannerAd.show();
        }
        invokeCallback(session, handlerId, 0, null);
    }

    private void loadAdWithFallback(final String handlerId, String data, final SessionStore session, boolean topBar) {


        // Needs a non-null joint config, which showAppBannerAd checks before calling this. The
        // joint config's app id and banner position id build the BannerAd.
        if (bannerAd == null) {
            AdConfig jointConfig = AdManager.getInstance().getJointConfig();
            bannerAd = new BannerAd(context, bannerContainer, jointConfig.getApp_id(), jointConfig.getBanner_pos_id(), orientation, adListener);
        }

        if (bannerAd == null) {
            AdConfig adConfig = AdManager.getInstance().getCurrentConfig();

            if (adConfig != null) {
                bannerAd = new BannerAd(context, bannerContainer, adConfig.getApp_id(), adConfig.getBanner_pos_id(), orientation, adListener);
            }
        }

        if (bannerAd != null) {
            bannerAd.show();
        }
        invokeCallback(session, handlerId, 0, null);
    }


}
