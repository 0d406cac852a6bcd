/*
 * Builds the request parameters for a second ad source and converts its result into the same
 * MgcAdBean list form. buildParams turns the carrier and connection into numeric string codes
 * through two helpers, and it also adds screen size, last known location and device identifiers.
 * convertYikeAds drops entries whose adt is 3 or less and maps the remaining type codes. For types
 * 5 and 6 it fills video details from two different source objects, and it attaches a FallbackAd
 * when the entry's type is "sdk". adt, adStyle and the screen sizes are parsed with
 * Integer.parseInt, so non-numeric text throws NumberFormatException.
 */
package com.pelnefen.game.base.ad.adapter;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.vallavan.lib.leto.R;
import com.vallavan.lib.leto.util.DeviceInfo;
import com.pelnefen.game.base.ad.bean.mgc.FallbackAd;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.ad.bean.mgc.VideoBean;
import com.pelnefen.game.base.ad.bean.mgc.VideoExt;
import com.pelnefen.game.base.ad.bean.yike.Data;
import com.pelnefen.game.base.ad.bean.yike.PlayPercentage;
import com.pelnefen.game.base.ad.bean.yike.YikeAdResult;
import com.pelnefen.game.base.util.LocationUtil;
import com.pelnefen.game.base.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YikeAdHelper {

    /**
     * Any operator code not listed here, null included, yields "3".
     */
    private static String getCarrierCode(Context context) {
        String nopName = NetworkUtil.getNetworkOperator(context);
        String carrier = "3"; // 其他运营商
        if ("46000".equals(nopName) || "46002".equals(nopName) || "46007".equals(nopName)) {
            carrier = "1"; // 中国移动
        } else if ("46001".equals(nopName) || "46006".equals(nopName)) {
            carrier = "2"; // 中国联通
        }
        return carrier;
    }

    /*
    1: wifi connection
    2: 2G connection
    3: 3G connection
    4: 4G connection
    5: other connection
    */
    private static String getConnectionType(Context context) {
        // Any other network type string, null included, yields "5". For example, "none" gives "5".
        String networkType = NetworkUtil.getNetworkType(context);
        String connectionType = "5";
        if ("wifi".equals(networkType)) {
            connectionType = "1";
        } else if ("2g".equals(networkType)) {
            connectionType = "2";
        } else if ("3g".equals(networkType)) {
            connectionType = "3";
        } else if ("4g".equals(networkType)) {
            connectionType = "4";
        }
        return connectionType;
    }

    /**
     * Values have mixed types: most are Strings, the screen sizes are Integers, lat and lon are
     * Doubles, and limit is an int. The map is a HashMap, so its iteration order is not defined.
     */
    public static Map<String, Object> buildParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("packName", context.getPackageName()); // 应用包名
        params.put("appName", "test"); // 应用名字
        params.put("verCode", DeviceInfo.getAppVersionCode(context)); //应用版本号
        params.put("os", "android"); // os名字
        params.put("osVersion", DeviceInfo.getOsVersion()); //os版本号
        params.put("carrier", getCarrierCode(context));
        params.put("conn", getConnectionType(context));
        params.put("deviceVendor", DeviceInfo.getBrand());
        params.put("deviceVersion", DeviceInfo.getModel());
        params.put("imei", DeviceInfo.getDeviceId(context));
        params.put("androidId", DeviceInfo.getAndroidId(context));
        params.put("mac", NetworkUtil.getMacAddress(context));
        // Throws NumberFormatException if the screen width or height text is not a plain integer.
        params.put("screenWidth", Integer.parseInt(DeviceInfo.getScreenWidthText(context)));
        params.put("screenHeight", Integer.parseInt(DeviceInfo.getScreenHeightText(context)));

        // The false argument is passed through to LocationUtil. With no location available, both
        // coordinates are sent as 0.0.
        Location location = LocationUtil.getLastLocation(context,false);
        if (location != null) {
            params.put("lat", location.getLatitude());
            params.put("lon", location.getLongitude());
        } else {
            params.put("lat", new Double(0));
            params.put("lon", new Double(0));
        }
        params.put("dpi", DeviceInfo.getDensityDpi(context));
        params.put("ua", DeviceInfo.getUserAgent(context));
        params.put("limit", 1); //每个广告位需要几个广告
        params.put("rt", "c"); //请求类型
        return params;
    }

    public static List<MgcAdBean> convertYikeAds(Context context,YikeAdResult yikeAdResult) {
        List<MgcAdBean> mgcAds = new ArrayList<>();
        // Entries are converted in order, but skipped ones leave no bean, so the result can be
        // shorter than the data list.
        for (Data data : yikeAdResult.data) {
            int adt = Integer.parseInt(data.adt);
            // Type codes 3 and below, zero and negative values included, are skipped. Only codes 4
            // and up produce beans.
            if (adt <= 3) {
                continue;
            }
            MgcAdBean mgcAdBean = new MgcAdBean();
            mgcAdBean.adLogo = data.source;
            // The first creative's URL serves as the app icon, or "" when there are no creatives.
            mgcAdBean.dappIconUrl = data.creatives != null && !data.creatives.isEmpty() ? data.creatives.get(0).url : "";
            if (data.appInfo != null) {
                mgcAdBean.dappName = data.appInfo.name;
                mgcAdBean.dappSize = data.appInfo.size;
                mgcAdBean.dappPkgName = data.appInfo.pkgName;
                mgcAdBean.dappStartDownloadReportUrls = data.appInfo.dsul;
                mgcAdBean.dappDownloadedReportUrls = data.appInfo.dful;
                mgcAdBean.dappInstalledReportUrls = data.appInfo.sful;
                mgcAdBean.dappOpenedReportUrls = data.appInfo.dpul;
                // A deeplink is used only when it is non-empty and not the literal text "null".
                // Because the check at the later clickUrl step fills clickUrl only when it is
                // still empty, a deeplink takes priority over data.clickUrl.
                if (!TextUtils.isEmpty(data.appInfo.deeplink) && !"null".equals(data.appInfo.deeplink)) {
                    mgcAdBean.clickUrl = data.appInfo.deeplink;
                }

            }
            mgcAdBean.posId = data.adPos;
            // Style 3 is folded into 2, so an incoming 3 is stored as action type 2.
            mgcAdBean.adActionType = Integer.parseInt(data.adStyle);
            if (mgcAdBean.adActionType == 3) {
                mgcAdBean.adActionType = 2;
            }
            mgcAdBean.adTextContent = data.adDescription;
            mgcAdBean.adSubtitle = "";
            mgcAdBean.adTitle = data.adTitle;
            mgcAdBean.adIcon = "https://image.adview.cn/images/adicon.png";
            mgcAdBean.adActionIconUrl = "";
            mgcAdBean.adId = data.adId;
            // The plain click URL is always kept here, even when clickUrl holds a deeplink.
            mgcAdBean.alternateClickUrl = data.clickUrl;
            if (TextUtils.isEmpty(mgcAdBean.clickUrl)) {
                mgcAdBean.clickUrl = data.clickUrl;
            }
            if (data.impression_trackers != null) {
                // The impression trackers go into the bean's existing map under the key "0";
                // without trackers that key is not added.
                mgcAdBean.exposeReportUrls.put("0", data.impression_trackers);
            }

            // 4 becomes 0, 5 and 6 become 5, and 7 becomes 4. Any code above 7 leaves adType as
            // the new bean set it.
            switch (adt) {
                case 4:
                    mgcAdBean.adType = 0;
                    break;
                case 5:
                case 6:
                    mgcAdBean.adType = 5;
                    break;
                case 7:
                    mgcAdBean.adType = 4;
                    break;
            }

            mgcAdBean.adIconUrl = "";
            mgcAdBean.adPictureUrls = data.allCreativeUrls();
            mgcAdBean.adHtmlContent = "";
            mgcAdBean.clickReportUrls = data.click_tracker;

            mgcAdBean.lastResortClickUrl = "";

            // Only types 5 and 6 get video. Type 5 reads data.video and type 6 reads
            // data.incVideo; if that object is null, the bean's video is left untouched.
            switch (adt) {
                case 5:
                    if (data.video != null) {
                        mgcAdBean.video = new VideoBean();
                        mgcAdBean.video.xmltype = 2;
                        mgcAdBean.video.vastxml = "";
                        mgcAdBean.video.videourl = data.video.videoUrl;
                        mgcAdBean.video.iconurl = "";
                        mgcAdBean.video.title = "";
                        mgcAdBean.video.desc = "";
                        mgcAdBean.video.duration = 0;
                        mgcAdBean.video.width = 0;
                        mgcAdBean.video.height = 0;

                        // Trackers are sorted by checkpoint: 0 or less counts as play start,
                        // exactly 0.5 as midpoint, and 1 or more as complete. Any other value,
                        // such as 0.25 or 0.75, is dropped, and sptrackers is never filled.
                        if (data.video.vpt != null) {
                            for (PlayPercentage playPercentage : data.video.vpt.playPercentage) {
                                if (playPercentage.checkpoint <= 0) {
                                    mgcAdBean.video.playmonurls.addAll(playPercentage.trackers);
                                } else if (playPercentage.checkpoint == 0.5) {
                                    mgcAdBean.video.mptrackers.addAll(playPercentage.trackers);
                                } else if (playPercentage.checkpoint >= 1) {
                                    mgcAdBean.video.cptrackers.addAll(playPercentage.trackers);
                                }
                            }
                        }
                        // The ext object is replaced with a new one, and every field is set
                        // explicitly.
                        mgcAdBean.video.ext = new VideoExt();
                        mgcAdBean.video.ext.preimgurl = "";
                        mgcAdBean.video.ext.endhtml = "";
                        mgcAdBean.video.ext.endimgurl = "";
                        mgcAdBean.video.ext.endiconurl = "";
                        mgcAdBean.video.ext.endtitle = data.adTitle;
                        mgcAdBean.video.ext.enddesc = data.adDescription;
                        mgcAdBean.video.ext.endbuttonurl = data.clickUrl;
                        mgcAdBean.video.ext.endbutton = data.video.ctaText;
                        // A random comment count from 5000 up to 14999.
                        mgcAdBean.video.ext.endcomments = (long) ((Math.random() * 10000) + 5000);
                        // The rating is fixed at 5 for this type, unlike type 6.
                        mgcAdBean.video.ext.endrating = 5;
                    }

                    break;
                case 6:
                    if (data.incVideo != null) {
                        mgcAdBean.video = new VideoBean();
                        mgcAdBean.video.xmltype = 2;
                        mgcAdBean.video.vastxml = "";
                        mgcAdBean.video.videourl = data.incVideo.videoUrl;
                        mgcAdBean.video.iconurl = "";
                        mgcAdBean.video.title = "";
                        mgcAdBean.video.desc = "";
                        // Unlike type 5, duration and size come from the source here instead of
                        // being set to 0.
                        mgcAdBean.video.duration = data.incVideo.duration;
                        mgcAdBean.video.width = data.incVideo.videoWidth;
                        mgcAdBean.video.height = data.incVideo.videoHeight;

                        if (data.incVideo.playTrackers != null) {
                            for (PlayPercentage playPercentage : data.incVideo.playTrackers.playPercentage) {
                                if (playPercentage.checkpoint <= 0) {
                                    mgcAdBean.video.playmonurls.addAll(playPercentage.trackers);
                                } else if (playPercentage.checkpoint == 0.5) {
                                    mgcAdBean.video.mptrackers.addAll(playPercentage.trackers);
                                } else if (playPercentage.checkpoint >= 1) {
                                    mgcAdBean.video.cptrackers.addAll(playPercentage.trackers);
                                }
                            }
                        }
                        mgcAdBean.video.ext = new VideoExt();
                        mgcAdBean.video.ext.preimgurl = "";
                        mgcAdBean.video.ext.endhtml = data.incVideo.endCardHtml;
                        mgcAdBean.video.ext.endimgurl = data.incVideo.endCardImg;
                        mgcAdBean.video.ext.endiconurl = "";
                        mgcAdBean.video.ext.endtitle = data.adTitle;
                        mgcAdBean.video.ext.enddesc = data.adDescription;
                        mgcAdBean.video.ext.endbuttonurl = data.clickUrl;
                        // The button label comes from a string resource, which is why this method
                        // needs a Context.
                        mgcAdBean.video.ext.endbutton = context.getString(R.string.view_now);
                        // A random comment count below 10000 and a random rating from 0 to 5.
                        mgcAdBean.video.ext.endcomments = (long) (Math.random() * 10000);
                        // Math.random() is below 1, so multiplying by 6.0 and truncating gives a
                        // whole number from 0 to 5.
                        mgcAdBean.video.ext.endrating = (long) (Math.random() * 6.0);
                    }
                    break;

            }

            // Compared without case, so "SDK" also matches. The fallback records the source,
            // position id and app id for this entry.
            if ("sdk".equalsIgnoreCase(data.type)) {
                mgcAdBean.fallbackAd = new FallbackAd();
                mgcAdBean.fallbackAd.platform = data.source;
                mgcAdBean.fallbackAd.posId = data.adPositionId;
                mgcAdBean.fallbackAd.appId = data.appId;
            }

            mgcAds.add(mgcAdBean);
        }

        return mgcAds;
    }

}
