/*
 * Plain model of one ad, not bound to Gson: ids, a click url with two alternates, a FallbackAd,
 * type codes, native text and images, app download details, html or text content and an optional
 * VideoBean. Every report url list and the expose map are created empty at construction, so code
 * can add to them or loop over them without a null check. The strings and video stay null until
 * they are set.
 */
package com.pelnefen.game.base.ad.bean.mgc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MgcAdBean {
    /**
     * mgc内部应用ID
     */
    public String appId;
    public String adId;//广告id
    public String clickUrl;
    public String alternateClickUrl;
    public String lastResortClickUrl;
    public FallbackAd fallbackAd;//fallback广告

    public String adIconUrl;//图标链接
    public String adActionIconUrl;//联盟的广告按钮上面的小图标

    public int adActionType;// AD_ACTION_SKIP_URL = 2;//普通链接,AD_ACTION_3RD_PARTY = 3;//下载
    public int adType;// MgcAdBean.AD_TYPE_TEXT = 0;//文本,AD_TYPE_IMAGE_AND_TEXT = 1;//图片+文本,AD_TYPE_VIDEO = 2;//视频
    public int width;
    public int height;

    public String posId;//广告位id
    public VideoBean video;

    /**
     * 原生广告的数据
     */
    public String adTitle;
    public String adSubtitle;
    public String adIcon;
    public String adLogo;
    //mgc报告监测url
    public String mgcClickReportUrl;
    public String mgcExposeReportUrl;
    /**
     * A key with no entry returns null from get, so look it up and create its list before adding
     * urls.
     */
    public Map<String, List<String>> exposeReportUrls = new HashMap<String, List<String>>();
    //点击的数据报告url
    public List<String> clickReportUrls = new ArrayList<String>();
    //上报开始下载的数据
    public List<String> dappStartDownloadReportUrls = new ArrayList<String>();
    public List<String> dappDownloadedReportUrls = new ArrayList<String>();
    public List<String> dappInstalledReportUrls = new ArrayList<String>();
    //上报dapp应用打开的数据
    public List<String> dappOpenedReportUrls = new ArrayList<String>();


    public String dappName;
    public String dappPkgName;
    public String dappIconUrl;
    public int dappSize;


    public String adHtmlContent;
    public String adTextContent;

    //广告内容。
    public List<String> adPictureUrls = new ArrayList<String>();//图片链接
}
