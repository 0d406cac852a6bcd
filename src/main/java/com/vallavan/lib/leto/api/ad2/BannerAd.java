/*
 * Shows a banner ad in a host container. onInit builds the banner view and registers it with the
 * shared AdViewProvider. loadAd asks AdPlatformRouter for banners, and showAd, posted to the UI
 * handler, puts the view in the container and has the provider render adBean. show() loads first
 * when no ad is held and displays it on arrival, while load() only fetches. A successful load
 * fills the report URLs and caches the ad as JSON; an error falls back to the cached banner before
 * reporting failure.
 */
package com.vallavan.lib.leto.api.ad2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ad.AdViewFactory;
import com.vallavan.lib.leto.api.ad.AdViewProvider;
import com.vallavan.lib.leto.api.ad.UiHandler;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.MgcAdDotRequestBean;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.ad.platform.AdCallback;
import com.pelnefen.game.base.ad.platform.AdPlatformRouter;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.EncodeUtil;
import com.pelnefen.game.base.util.GameUtil;

import java.net.URLEncoder;
import java.util.List;

public class BannerAd extends BaseAd {
	private static final String TAG = "BannerAd";

	AdViewProvider adViewManager;
	View adView;
	boolean shown = false;
	boolean loaded = false;
	boolean loading = false;
	MgcAdBean adBean;

	/**
	 * Kept as a field so a view rebuilt in showAd closes the same way as the first one.
	 */
	View.OnClickListener closeListener;

	private String extraData = "";

	public BannerAd(Context ctx, ViewGroup container, String appId, String posId, int timeoutSec, IAdListener l) {
		super(ctx , container , appId , posId , timeoutSec , l);
	}

	@Override
	protected void onInit() {
		adViewManager = AdViewProvider.getInstance(mContext);
		closeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// id of the banner close button
				if(v.getId() == 99981) {

					// The view is hidden and detached, but adView keeps its reference, so a later
					// showAd re-adds this same view instead of building a new one.
					mContainer.removeView(adView);
					adView.setVisibility(View.GONE);

					if(mAdListener != null) {
						mAdListener.onDismissed();
					}
				}
			}
		};
		// Sized from 50 and 320 dp converted to pixels, matching the 320x50 set on a freshly
		// loaded ad.
		adView = AdViewFactory.createImageAdView(mContext,
				DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 320), closeListener);
		adViewManager.setAdView(adView);
	}

	@Override
	public void show() {
		// With no ad held, load with autoShow so the ad displays once it arrives; otherwise show
		// the held ad at once.
		if(adBean == null){
			loadAd(true);
		}else{
			showAd();
		}
	}

	@Override
	public void load() {
		loadAd(false);
	}

	@Override
	public void destroy() {
		// adView is cleared only when a container exists; showAd builds a new view if it finds
		// none.
		if (mContainer != null) {
			mContainer.removeView(adView);
			adView = null;
		}
	}

	private void loadAd(final boolean autoShow) {
		AdPlatformRouter.loadBanner(mContext, mAppId, mPosId, new AdCallback() {
			@Override
			public void onAdsLoaded(List<MgcAdBean> ads) {
				// An empty or null list is reported as a failure.
				if (ads != null && ads.size() > 0) {
					// Only the first ad is used, sized 320x50 for the provider.
					adBean = ads.get(0);
					adBean.width = 320;
					adBean.height = 50;

					// Must follow the assignment above, since buildReportUrls reads adBean's app,
					// position and ad ids.
					buildReportUrls(AdManager.getInstance().getJointConfig());

					if (autoShow && Leto.isAdEnabled) {
						showAd();
					}
					GameUtil.saveJson(mContext, new Gson().toJson(adBean), "AD_" + "BANNER");
					if (mAdListener != null) {
						mAdListener.onAdLoaded(1);
					}
				} else if (mAdListener != null) {
					mAdListener.onFailed("无合适广告");
				}
			}

			@Override
			public void onError(int code, String msg) {
				// fall back to the cached banner
				adBean = GameUtil.loadBannerAd(mContext);
				// A cached ad counts only with at least one picture URL; it is sized 640x100, gets
				// no new report URLs and triggers no onAdLoaded.
				if (adBean != null && adBean.adPictureUrls != null && adBean.adPictureUrls.size() > 0) {
					adBean.width = 640;
					adBean.height = 100;

					if(autoShow && Leto.isAdEnabled) {
						showAd();
					}
					return;
				}
				if (mAdListener != null) {
					mAdListener.onFailed(msg);
				}
			}
		});
	}

	private void showAd() {
		// Posted to the UiHandler's handler so the container is changed on that handler's thread,
		// whatever thread the load callback runs on.
		UiHandler.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(adView == null){
					adView = AdViewFactory.createImageAdView(mContext,
							DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 320), closeListener);
					adViewManager.setAdView(adView);
				}
				if (adView != null) {
					if(mContainer != null ) {
						// Clearing the container first leaves the banner as its only child, so
						// repeated shows never stack views.
						mContainer.removeAllViews();
						mContainer.addView(adView);
						adViewManager.setAdBean(adBean);

						adViewManager.loadAd(mContext, adView, mAdListener);
					}else {
						Log.e(TAG, "AD container is null..");
					}
				}
			}
		});

	}

	/**
	 * Serializes one request bean with Gson, encodes its bytes with EncodeUtil, URL-encodes the
	 * result as UTF-8 and appends it as the d parameter to both the show and the click endpoint,
	 * so the two URLs carry the same payload. For the yike platform, matched without case, the
	 * position id is replaced by the configured banner position id. Any exception leaves adBean's
	 * report URLs as they were.
	 */
	public void buildReportUrls(AdConfig config) {
		String mGameAgentId = BaseAppUtil.getMetaStringValue(mContext, "MGC_APPID");
		MgcAdDotRequestBean mgcReq = new MgcAdDotRequestBean();
		mgcReq.ad_app_id = adBean.appId;
		mgcReq.ad_postId = adBean.posId;
		mgcReq.pt = 5;
		mgcReq.gameid = extraData;
		mgcReq.code = adBean.adId;
		mgcReq.pack = mContext.getPackageName();
		mgcReq.gameagentid = mGameAgentId;
		if("yike".equalsIgnoreCase(config.getPlatform())){
			mgcReq.ad_postId = config.getBanner_pos_id();
		}
		mgcReq.ad_op = 1;
		mgcReq.ad_op = 2;

		try {
			String showReportUrl = SdkApi.getMgcAdShowDot() + "?d=" + URLEncoder.encode(EncodeUtil.encode(new Gson().toJson(mgcReq).getBytes()), "utf-8");
			String clickReportUrl = SdkApi.getMgcAdClickDot() + "?d=" + URLEncoder.encode(EncodeUtil.encode(new Gson().toJson(mgcReq).getBytes()), "utf-8");

			adBean.mgcExposeReportUrl = showReportUrl;
			adBean.mgcClickReportUrl = clickReportUrl;

		}catch (Exception e){
		}
	}


}
