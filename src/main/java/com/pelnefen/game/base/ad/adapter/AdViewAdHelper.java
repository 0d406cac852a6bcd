/*
 * Builds the signed query parameters for an ad request and turns the parsed ad result into the
 * app's own MgcAdBean list. buildRequestParams fills a TreeMap, so its keys iterate in sorted
 * order, and it takes one timestamp that it both stores under "time" and feeds to buildToken. The
 * token and the "time" value therefore always match within one call. convertAdViewAds maps each Ad
 * to one bean in order, translating the numeric type code and copying video details only for video
 * types.
 */
package com.pelnefen.game.base.ad.adapter;

import android.content.Context;
import android.util.Log;

import com.vallavan.lib.leto.util.DeviceInfo;
import com.pelnefen.game.base.ad.bean.adview.Ad;
import com.pelnefen.game.base.ad.bean.adview.AdViewAdResult;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.ad.bean.mgc.VideoBean;
import com.pelnefen.game.base.util.NetworkUtil;
import com.pelnefen.game.base.util.MD5;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AdViewAdHelper {
    /**
     * Public and non-final, so any caller can replace the endpoint and keys at run time.
     */
    public static String requestUrl = "https://open.adview.cn/agent/openRequest.do";
    public static String appKey = "YOUR_ADVIEW_APP_KEY";
    public static String secretKey = "YOUR_ADVIEW_SECRET_KEY";

    /**
     * Synchronized on the class, so concurrent calls run one at a time; each call returns a fresh
     * map. Because it is a TreeMap, keys come out in natural String order, for example "andid"
     * before "appid" before "bdr".
     */
    public static synchronized TreeMap<String, String> buildRequestParams(Context context, String appkey, String secretKey) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("ver", "2.5");
        params.put("n", "1");
        params.put("appid", appkey);
        params.put("html5", "2");
        params.put("secure", "1");
        params.put("supmacro", "1");
        params.put("supGdtUrl", "0"); //GDT:广点通
        params.put("cachetime", "10");
        params.put("posId", "10"); //广告位Id
        params.put("pack", context.getPackageName()); //应用包名；
        params.put("tab", "0");//当前屏幕显示模式，竖屏0，横屏1
        params.put("os", "0"); //操作系统；0表示android，1表示ios
        params.put("bdr", DeviceInfo.getOsVersion()); //操作系统版本
        params.put("tp", DeviceInfo.getModel());
        params.put("brd", DeviceInfo.getBrand());
        // Only the user agent is URL-encoded here; a null or empty agent is sent as "".
        params.put("ua", urlEncode(DeviceInfo.getUserAgent(context)));
        params.put("sw", DeviceInfo.getScreenWidthText(context)); //设备宽度
        params.put("sh", DeviceInfo.getScreenHeightText(context)); //设备高度
        params.put("deny", DeviceInfo.getDensity(context)); //像素密度
        params.put("sn", DeviceInfo.getDeviceId(context));
        params.put("andid", DeviceInfo.getAndroidId(context));
        params.put("mc", NetworkUtil.getMacAddress(context));
        String networkType = NetworkUtil.getNetworkType(context);
        // A missing or undetectable network is sent as an empty value rather than as the words
        // "none" or "unknown".
        if ("none".equals(networkType) || "unknown".equals(networkType)) {
            networkType = "";
        }
        params.put("nt", networkType); //网络连接方式
        String nopName = NetworkUtil.getNetworkOperator(context);
        params.put("nop", nopName);//运营商代码(移动46000,46002,46007; 联通46001,46006)
        params.put("country", DeviceInfo.getCountry(context));
        params.put("language", DeviceInfo.getLanguage(context));
        params.put("imsi", DeviceInfo.getSubscriberIdOrFallback(context));
        params.put("tm", "0");
        // Read once, so the "time" parameter and the token hash use the same millisecond value;
        // reading the clock twice could make them differ.
        long requestTime = System.currentTimeMillis();
        params.put("time", "" + requestTime);
        String token = buildToken(context, appkey, secretKey, nopName, requestTime);
        params.put("token", token);
        return params;
    }

    // token 由 appId、SIM 序列号、"0"、包名、时间戳和密钥拼接后签名得到
    private static String buildToken(Context context, String appKey, String secretKey, String nopName, long requestTime) {
        // Concatenated with no separators, in a fixed order. For example, app key "k", SIM serial
        // "s", package "p", time 1000 and secret "x" give "ks0p1000x", which is then MD5-hashed.
        String tokenStr = appKey + DeviceInfo.getSimSerialNumber(context) + "0" + context.getPackageName() + requestTime + secretKey;
        return MD5.md5(tokenStr);
    }

    /**
     * Returns "" for null or empty input and for any encoding failure, logging both cases.
     * Otherwise it encodes the text as UTF-8 in form style, so a space becomes "+" and "/" becomes
     * "%2F".
     */
    public static String urlEncode(String url) {
        if (url == null || url.equals("")) {
            Log.d("URL Encode", "toURLEncoded error:" + url);
            return "";
        }
        try {
            return URLEncoder.encode(new String(url.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            Log.d("URL Encode", " error:" + url, e);
            return "";
        }
    }

    /**
     * Expects a non-null ad list; iterating a null list throws NullPointerException. The output
     * has one bean per input ad, in the same order, and the report URL collections are assigned by
     * reference.
     */
    public static List<MgcAdBean> convertAdViewAds(AdViewAdResult adViewAdResult) {
        List<MgcAdBean> mgcAds = new ArrayList<>();
        for (Ad ad : adViewAdResult.ad) {
            MgcAdBean mgcAdBean = new MgcAdBean();
            mgcAdBean.adLogo = ad.adLogo;
            mgcAdBean.dappIconUrl = ad.dai;
            mgcAdBean.dappName = ad.dan;
            mgcAdBean.dappSize = ad.das;
            mgcAdBean.dappPkgName = ad.dpn;
            mgcAdBean.posId = ad.posId;
            mgcAdBean.adActionType = ad.act;
            mgcAdBean.adTextContent = ad.ate;
            mgcAdBean.adSubtitle = ad.ast;
            mgcAdBean.adTitle = ad.ati;
            mgcAdBean.adIcon = ad.adIcon;
            mgcAdBean.adActionIconUrl = ad.abi;
            mgcAdBean.adId = ad.adi;
            mgcAdBean.alternateClickUrl = ad.al;
            mgcAdBean.clickUrl = ad.dl;
            mgcAdBean.exposeReportUrls = ad.es;

            // Type codes 0, 1 and 2 become 0, 3 becomes 1, 5 becomes 4, and 6 and 7 become 5.
            // Every other code, including 4 and 100, becomes 1.
            switch (ad.at) {
                case 0:
                case 1:
                case 2:
                    mgcAdBean.adType = 0;
                    break;
                case 3:
                    mgcAdBean.adType = 1;
                    break;
                case 5:
                    mgcAdBean.adType = 4;
                    break;
                case 6:
                case 7:
                    mgcAdBean.adType = 5;
                    break;
                case 100:
                    mgcAdBean.adType = 1;
                    break;
                default:
                    mgcAdBean.adType = 1;
                    break;
            }
            mgcAdBean.adIconUrl = ad.aic;
            mgcAdBean.adPictureUrls = ad.api;
            mgcAdBean.adHtmlContent = ad.xs;
            mgcAdBean.clickReportUrls = ad.ec;

            mgcAdBean.dappStartDownloadReportUrls = ad.surl;
            mgcAdBean.dappDownloadedReportUrls = ad.furl;
            mgcAdBean.dappInstalledReportUrls = ad.iurl;
            mgcAdBean.dappOpenedReportUrls = ad.ourl;
            mgcAdBean.lastResortClickUrl = ad.fallback;

            // Video fields are copied only for types 6 and 7, the same codes that map to adType 5.
            // For these types ad.video must be non-null.
            if (ad.at == 6 || ad.at == 7) {
                mgcAdBean.video = new VideoBean();
                mgcAdBean.video.xmltype = ad.video.xmltype;
                mgcAdBean.video.vastxml = ad.video.vastxml;
                mgcAdBean.video.videourl = ad.video.videourl;
                mgcAdBean.video.iconurl = ad.video.iconurl;
                mgcAdBean.video.title = ad.video.title;
                mgcAdBean.video.desc = ad.video.desc;
                mgcAdBean.video.duration = ad.video.duration;
                mgcAdBean.video.width = ad.video.width;
                mgcAdBean.video.height = ad.video.height;
                // A tracker list that the ad leaves out stays the new VideoBean's empty one.
                if (ad.video.playmonurls != null) {
                    mgcAdBean.video.playmonurls = ad.video.playmonurls;
                }
                if (ad.video.sptrackers != null) {
                    mgcAdBean.video.sptrackers = ad.video.sptrackers;
                }
                if (ad.video.mptrackers != null) {
                    mgcAdBean.video.mptrackers = ad.video.mptrackers;
                }
                if (ad.video.cptrackers != null) {
                    mgcAdBean.video.cptrackers = ad.video.cptrackers;
                }
                // The extra fields are written one by one into the ext object of the new VideoBean
                // rather than replacing that object.
                if (ad.video.ext != null) {
                    mgcAdBean.video.ext.preimgurl = ad.video.ext.preimgurl;
                    mgcAdBean.video.ext.endhtml = ad.video.ext.endhtml;
                    mgcAdBean.video.ext.endimgurl = ad.video.ext.endimgurl;
                    mgcAdBean.video.ext.endiconurl = ad.video.ext.endiconurl;
                    mgcAdBean.video.ext.endtitle = ad.video.ext.endtitle;
                    mgcAdBean.video.ext.enddesc = ad.video.ext.enddesc;
                    mgcAdBean.video.ext.endbuttonurl = ad.video.ext.endbuttonurl;
                    mgcAdBean.video.ext.endbutton = ad.video.ext.endbutton;
                    mgcAdBean.video.ext.endcomments = ad.video.ext.endcomments;
                    mgcAdBean.video.ext.endrating = ad.video.ext.endrating;
                }
            }

            mgcAds.add(mgcAdBean);
        }

        return mgcAds;
    }
}
