/*
 * Shows a countdown splash ad in a host container. onInit builds the countdown view, registers it
 * with the shared AdViewProvider and starts a load that displays the ad on arrival. Loads go
 * through AdViewAds.loadInterstitial and cache the first ad as JSON, with the cached splash ad as
 * the fallback on error. showAd, posted to the UI handler, rebuilds the view whenever a close, the
 * countdown end, a skip or destroy() has cleared it.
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
import com.vallavan.lib.leto.api.ad.CountdownCallback;
import com.vallavan.lib.leto.api.ad.UiHandler;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.ad.platform.AdCallback;
import com.pelnefen.game.base.ad.platform.AdViewAds;
import com.pelnefen.game.base.util.GameUtil;

import java.util.List;

public class SplashAd extends BaseAd {
	private static final String TAG = "SplashAd";

	AdViewProvider adViewManager;
	View adView;
	boolean shown = false;
	MgcAdBean adBean;

	View.OnClickListener closeListener;
	/**
	 * Countdown end and skip both hide, detach and clear the view; ticks are ignored.
	 */
	CountdownCallback countdownCallback;
	
	public SplashAd(Context ctx, ViewGroup container, String appId, String posId, int timeoutSec, IAdListener l) {
		super(ctx, container, appId, posId, timeoutSec, l);
	}

	@Override
	protected void onInit() {
		adViewManager = AdViewProvider.getInstance(mContext);
		closeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// id of the splash close button
				if(v.getId() == 99984) {

					mContainer.removeView(adView);
					adView.setVisibility(View.GONE);
					// Clearing adView makes the next showAd build a fresh countdown view.
					adView = null;

					if(mAdListener != null) {
						mAdListener.onDismissed();
					}
				}
			}
		};
		countdownCallback = new CountdownCallback() {
			@Override
			public void onCountdownFinish() {
				if(adView != null){
					adView.setVisibility(View.GONE);
					mContainer.removeView(adView);
					adView = null;
				}
			}

			@Override
			public void onCountdownTick(long millisUntilFinished) {
			}

			@Override
			public void onSkip() {
				if(adView != null){
					adView.setVisibility(View.GONE);
					mContainer.removeView(adView);
					adView = null;
				}
			}
		};
		// The view is built here and rebuilt in showAd once a close or destroy() has cleared it.
		adView = AdViewFactory.createCountdownAdView(mContext, closeListener, countdownCallback);
		adViewManager.setAdView(adView);
		// Loading starts here, so the ad displays without any show() call once it arrives,
		// provided Leto.isAdEnabled is set.
		loadAd(true);
	}

	@Override
	public void show() {
		// adBean stays null until a load returns, so show() called before then starts another
		// load.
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
		if (mContainer != null) {
			mContainer.removeView(adView);
			adView = null;
		}
	}

	private void loadAd(final boolean autoShow) {

		AdViewAds.loadInterstitial(mContext, mAppId, new AdCallback() {
			@Override
			public void onAdsLoaded(List<MgcAdBean> ads) {
				// A null or empty list reaches neither onAdLoaded nor onFailed.
				if (ads != null && ads.size() > 0) {
					adBean = ads.get(0);
					adBean.width = 640;
					adBean.height = 960;
					if (autoShow && Leto.isAdEnabled) {
						showAd();
					}
					GameUtil.saveJson(mContext, new Gson().toJson(adBean), "SPLASH_AD");
					if (mAdListener != null) {
						mAdListener.onAdLoaded(1);
					}
				}
			}

			@Override
			public void onError(int code, String msg) {
				// fall back to the cached splash ad
				adBean = GameUtil.loadSplashAd(mContext);
				// Any cached ad is accepted and sized 640x360, and no onAdLoaded is sent.
				if (adBean != null) {
					adBean.width = 640;
					adBean.height = 360;
					if (autoShow && Leto.isAdEnabled) {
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
		UiHandler.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (adView == null) {
					adView = AdViewFactory.createCountdownAdView(mContext, closeListener, countdownCallback);
					adViewManager.setAdView(adView);
				}
				// With no container the view is not attached, yet the provider still gets the bean
				// and loads into the detached view.
				if (mContainer != null) {
					mContainer.removeAllViews();
					mContainer.addView(adView);
				} else {
					Log.e(TAG, "AD container is null..");
				}
				adViewManager.setAdBean(adBean);

				adViewManager.loadAd(mContext, adView, mAdListener);
			}
		});
	}
}
