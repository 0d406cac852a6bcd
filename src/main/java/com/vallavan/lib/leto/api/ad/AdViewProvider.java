/*
 * Shows a self-served ad image, turns a tap on it into a click action, and fires tracking URLs for
 * exposure, click and the app download lifecycle. setAdBean must supply the ad before loadAd runs.
 * loadAd binds a touch listener to the image and loads the first picture with Glide, and exposure
 * is reported once it is drawn. A tap stores the press and release coordinates in shared fields,
 * then calls openAd and reportClick, so replaceMacros fills the coordinate placeholders from that
 * same tap. Each report method sends through DotManager and sets a flag so it fires once per ad,
 * until setAdBean (click and exposure only) or reset clears it.
 */
package com.vallavan.lib.leto.api.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.vallavan.lib.leto.util.DeviceInfo;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.LocationUtil;
import com.pelnefen.game.base.util.MD5;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 自有广告视图：加载广告图片、处理点击跳转并上报
 */
public class AdViewProvider implements View.OnTouchListener, ReportCallback {

    /**
     * Stored from the constructor and used by the report methods and replaceMacros; loadAd and
     * openAd use the context passed to them instead.
     */
    private Context context = null;
    /**
     * Raw screen coordinates of the last press and release, truncated to int; replaceMacros builds
     * the coordinate placeholders from these.
     */
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    //广告信息
    protected MgcAdBean adBean = null;
    private WindowManager windowManager = null;
    private View adView = null;
    /**
     * Value returned by BaseAppUtil.downloadApk; zero means no download is recorded, which openAd
     * checks before restarting a download for a partial file. Only reset or setDownloadId clear
     * it.
     */
    long downloadId;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static AdViewProvider instance;

    /**
     * Once-per-ad guards for click and exposure; setAdBean clears them when a different bean is
     * set.
     */
    boolean clickReported = false;
    boolean exposeReported = false;

    /**
     * Guards for the download lifecycle reports; only reset clears these, so they survive
     * setAdBean.
     */
    boolean downloadStartReported = false;
    boolean downloadedReported = false;
    boolean installedReported = false;
    boolean openedReported = false;

    /**
     * The window manager is taken from the application context, while the context itself is stored
     * as given.
     */
    public AdViewProvider(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

    }

    /**
     * The context from the first call is kept, and contexts passed on later calls are ignored.
     */
    public static AdViewProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewProvider(context);
        }
        return instance;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    /**
     * Requires setAdBean first, an ImageView with the fixed id below inside adView, and an
     * Activity as context; any exception, including a null bean or a non-Activity context, is
     * caught and printed, so the ad simply does not load.
     */
    public void loadAd(final Context context, View adView, final IAdListener listener) {
        try {
            this.adView = adView;
            // With no pictures it returns without calling the listener, so onAdLoaded never fires.
            if (adBean.adPictureUrls == null || adBean.adPictureUrls.size() == 0) {
                return;
            } else {
                Log.d("AdViewOwnProvder", "url:" + adBean.adPictureUrls);
                final ImageView view = adView.findViewById(99980);
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        int width = context.getResources().getDisplayMetrics().widthPixels;
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // Int copies feed the coordinate macros, and float copies feed the
                                // tap-distance test.
                                downX = (int) event.getRawX();
                                downY = (int) event.getRawY();
                                downRawX = event.getRawX();
                                downRawY = event.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                upX = (int) event.getRawX();
                                upY = (int) event.getRawY();
                                upRawX = event.getRawX();
                                upRawY = event.getRawY();

                                Log.d("i", downRawX + ",,," + downRawY + ",,," + upRawX + ",,," + upRawY);

                                // Straight-line distance between press and release; e.g. press
                                // (100,200) and release (109,212) give sqrt(81+144) = 15, which is
                                // not under 15 and so counts as a drag.
                                double distance = Math.sqrt(Math.abs(downRawX - upRawX) * Math.abs(downRawX - upRawX) + Math.abs(downRawY - upRawY) * Math.abs(downRawY - upRawY));
                                Log.d("i", "x1 - x2>>>>>>" + distance);
                                // On a tap, notify the listener, run the click action, then
                                // report, and return false so the event is not consumed; a drag
                                // returns true and consumes it with no click.
                                if (distance < 15) {
                                    if (listener != null) {
                                        listener.onClick();
                                    }
                                    openAd(context);
                                    reportClick();
                                    return false;
                                } else {
                                    return true;
                                }

                        }
                        return false;
                    }
                });

                // Skips the image load when the Activity is already destroyed.
                if (!((Activity) context).isDestroyed()) {
                    // Only the first picture URL is shown, loaded with no disk caching.
                    Glide.with(context).load(adBean.adPictureUrls.get(0)).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            showDrawable((Drawable) resource, transition);
                        }

                        public void showDrawable(Drawable drawable, Transition<? super Drawable> transition) {
                            Log.d("adview", "缓存广告图片");

                            view.setImageDrawable(drawable);

                            // Exposure is reported only after the image is set, and onAdLoaded
                            // follows it.
                            reportExpose();

                            if (listener != null) {
                                listener.onAdLoaded(1);
                            }

                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Every URL in every group of exposeReportUrls is macro-expanded and sent with this object as
     * callback; then the mgc exposure URL is sent unexpanded and with no callback.
     */
    public void reportExpose() {
        if (adBean == null || exposeReported) {
            return;
        }
        Map<String, List<String>> exposeReportUrls = adBean.exposeReportUrls;
        for (List<String> urls : exposeReportUrls.values()) {
            for (int i = 0; i < urls.size(); i++) {
                System.out.println("Value = " + urls.get(i));
                String url = urls.get(i);
                url = replaceMacros(url);
                DotManager.getInstance(context).reportDot(url, this);
            }
        }
        if (!TextUtils.isEmpty(adBean.mgcExposeReportUrl)) {
            DotManager.getInstance(context).reportDot(adBean.mgcExposeReportUrl, null);
        }
        // Set after sending, so later calls do nothing for the same ad.
        exposeReported = true;

    }

    /**
     * Same pattern as reportExpose, over a flat list; loadAd calls it after storing the release,
     * so the coordinate macros use the tap just made.
     */
    public void reportClick() {
        if (adBean == null || clickReported) {
            return;
        }
        List<String> clickReportUrls = adBean.clickReportUrls;
        for (int i = 0; i < clickReportUrls.size(); i++) {
            System.out.println("Value = " + clickReportUrls.get(i));
            String url = clickReportUrls.get(i);
            url = replaceMacros(url);
            DotManager.getInstance(context).reportDot(url, this);
        }
        if (!TextUtils.isEmpty(adBean.mgcClickReportUrl)) {
            DotManager.getInstance(context).reportDot(adBean.mgcClickReportUrl, null);
        }
        clickReported = true;
    }

    /**
     * Unrounded copies of the last press and release, used only for the tap-distance test.
     */
    float upRawX;
    float upRawY;
    float downRawX;
    float downRawY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Never consumes events; the listener that loadAd sets on the image does the tap handling.
        return false;
    }

    /**
     * Replaces each known placeholder found in url, leaving any other text as it is.
     */
    public String replaceMacros(String url) {
        // Absolute form is a JSON object of the raw pixel values down_x, down_y, up_x and up_y.
        if (url.contains("{ABSOLUTE_COORD}")) {
            //绝对坐标，点击广告时获得
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("down_x", downX);
            jsonObject.addProperty("down_y", downY);
            jsonObject.addProperty("up_x", upX);
            jsonObject.addProperty("up_y", upY);
            url = url.replace("{ABSOLUTE_COORD}", jsonObject.toString());
        }
        if (url.contains("{RELATIVE_COORD}")) {

            int tempDownX;
            int tempDownY;
            int tempUpX;
            int tempUpY;
            // Scaled to thousandths of the ad's width and height with integer division; e.g. downX
            // 540 with width 1080 gives 540*1000/1080 = 500.
            tempDownX = downX * 1000 / adBean.width;
            tempDownY = downY * 1000 / adBean.height;
            tempUpX = upX * 1000 / adBean.width;
            tempUpY = upY * 1000 / adBean.height;
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("down_x", tempDownX);
            jsonObject.addProperty("down_y", tempDownY);
            jsonObject.addProperty("up_x", tempUpX);
            jsonObject.addProperty("up_y", tempUpY);
            url = url.replace("{RELATIVE_COORD}", jsonObject.toString());
        }

        if (url.contains("{UUID}")) {
            url = url.replace("{UUID}", DeviceInfo.getDeviceId(context));
        }

        if (url.contains("{LATITUDE}")) {
            try {
                // The getLonLat result is split on commas, taking index 0 as longitude and index 1
                // as latitude; LONGITUDE is filled only when LATITUDE is present, and a failure
                // such as a result with no comma leaves the location placeholders unreplaced.
                List<String> lonLatList = Arrays.asList(LocationUtil.getLonLat(context).split(","));
                url = url.replace("{LATITUDE}", lonLatList.get(1));
                url = url.replace("{LONGITUDE}", lonLatList.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return url;
    }

    /**
     * 点击广告后的跳转处理：打开链接、下载安装或打开应用
     */
    public void openAd(Context context) {
        // A non-empty clickUrl takes priority: it is parsed as an intent URI, BROWSABLE is added
        // and component and selector are cleared, so it resolves by action, data and category; if
        // nothing resolves, alternateClickUrl is opened with ACTION_VIEW.
        if (!TextUtils.isEmpty(adBean.clickUrl)) {
            try {
                Intent intent = Intent.parseUri(adBean.clickUrl, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    // NEW_TASK lets a non-Activity context start the activity; the fallback intent
                    // below sets no flags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Uri uri = Uri.parse(adBean.alternateClickUrl); //url为你要链接的地址
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    if (it.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(it);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Action type 2 runs the app flow: open the app if installed, else install a finished
            // download or start one.
            if (adBean.adActionType == 2) {
                if (!TextUtils.isEmpty(adBean.dappPkgName)) {
                    if (!BaseAppUtil.isInstallApp(context, adBean.dappPkgName)) {
                        // The APK file is named by the MD5 of alternateClickUrl in the app's
                        // external Downloads directory, and counts as complete only when its
                        // length equals dappSize.
                        File myExternalFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MD5.md5(adBean.alternateClickUrl));
                        // 文件存在就安装
                        if (myExternalFile.exists()) {
                            if (adBean.dappSize == myExternalFile.length()) {
                                BaseAppUtil.installApk(context, myExternalFile);
                            } else {
                                //开始下载，防止重复点击
                                if (downloadId == 0) {
                                    downloadId = BaseAppUtil.downloadApk(context, adBean.alternateClickUrl, adBean.dappName);
                                    reportDownloadStart();
                                }
                            }
                        } else {
                            // With no file present, a download starts on each tap whatever
                            // downloadId holds.
                            downloadId = BaseAppUtil.downloadApk(context, adBean.alternateClickUrl, adBean.dappName);
                            reportDownloadStart();
                        }
                    } else {
                        BaseAppUtil.openAppByPackageName(context, adBean.dappPkgName);
                        reportOpened();
                    }
                } else {
                    // Without a package name there is no installed-app check, so the same
                    // file-or-download steps run directly.
                    File myExternalFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MD5.md5(adBean.alternateClickUrl));
                    // 文件存在就安装
                    if (myExternalFile.exists()) {
                        if (adBean.dappSize == myExternalFile.length()) {
                            BaseAppUtil.installApk(context, myExternalFile);
                        } else {
                            //开始下载，防止重复点击
                            if (downloadId == 0) {
                                downloadId = BaseAppUtil.downloadApk(context, adBean.alternateClickUrl, adBean.dappName);
                                reportDownloadStart();
                            }
                        }
                    } else {
                        downloadId = BaseAppUtil.downloadApk(context, adBean.alternateClickUrl, adBean.dappName);
                        reportDownloadStart();
                    }
                }
            } else {
                // Any other action type opens alternateClickUrl in an activity handling
                // ACTION_VIEW, and does nothing when none resolves.
                Uri uri = Uri.parse(adBean.alternateClickUrl); //url为你要链接的地址
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                if (it.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(it);
                }
            }
        }


    }

    /**
     * Compares by reference: a different bean clears the click and exposure flags, the same bean
     * keeps them, and download flags and downloadId are left untouched.
     */
    public void setAdBean(MgcAdBean adBean) {
        if (this.adBean != adBean) {
            clickReported = false;
            exposeReported = false;
        }
        this.adBean = adBean;
    }


    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * Both callbacks are empty, so report results have no effect.
     */
    @Override
    public void onReportSuccess() {

    }

    @Override
    public void onReportFailure() {

    }

    /**
     * The flag is checked first; with no URLs it returns without setting the flag, so a later bean
     * with URLs can still report. URLs are sent with no callback.
     */
    public void reportDownloaded() {
        if (downloadedReported) {
            return;
        }
        if (adBean == null || adBean.dappDownloadedReportUrls == null || adBean.dappDownloadedReportUrls.size() <= 0) {
            return;
        }
        for (String url :
                adBean.dappDownloadedReportUrls) {
            url = replaceMacros(url);
            DotManager.getInstance(context).reportDot(url, null);
        }
        downloadedReported = true;
    }

    /**
     * openAd calls this whenever it starts a download, but it sends only the first time until
     * reset.
     */
    public void reportDownloadStart() {
        if (downloadStartReported) {
            return;
        }
        if (adBean == null || adBean.dappStartDownloadReportUrls == null || adBean.dappStartDownloadReportUrls.size() <= 0) {
            return;
        }
        for (String url :
                adBean.dappStartDownloadReportUrls) {
            url = replaceMacros(url);
            DotManager.getInstance(context).reportDot(url, null);
        }
        downloadStartReported = true;
    }

    /**
     * openAd calls this when it opens the installed app; same once-only pattern.
     */
    public void reportOpened() {
        if (openedReported) {
            return;
        }
        if (adBean == null || adBean.dappOpenedReportUrls == null || adBean.dappOpenedReportUrls.size() <= 0) {
            return;
        }
        for (String url :
                adBean.dappOpenedReportUrls) {
            url = replaceMacros(url);
            DotManager.getInstance(context).reportDot(url, null);
        }
        openedReported = true;
    }

    /**
     * Same once-only pattern for the install event.
     */
    public void reportInstalled() {
        if (installedReported) {
            return;
        }
        if (adBean == null || adBean.dappInstalledReportUrls == null || adBean.dappInstalledReportUrls.size() <= 0) {
            return;
        }
        for (String url :
                adBean.dappInstalledReportUrls) {
            url = replaceMacros(url);
            DotManager.getInstance(context).reportDot(url, null);
        }
        installedReported = true;
    }

    /**
     * Clears downloadId and all six report flags, where setAdBean clears only two; the current
     * bean is kept.
     */
    public void reset() {
        downloadId = 0;
        clickReported = false;
        exposeReported = false;
        downloadedReported = false;
        downloadStartReported = false;
        installedReported = false;
        openedReported = false;
    }
}
