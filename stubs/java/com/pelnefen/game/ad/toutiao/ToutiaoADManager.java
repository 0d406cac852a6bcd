/*
 * Stand-in for the toutiao ad SDK's start (ad services are not rebuilt): keeps the app id it was
 * started with, and shows the stand-in ads as plain views, with no network.
 */
package com.pelnefen.game.ad.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnefen.game.base.ad.BaseADManager;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.BaseVideoAd;

public class ToutiaoADManager extends BaseADManager {
    /** The last manager started; its app id is the one the ads run under. */
    public static ToutiaoADManager started;

    public ToutiaoADManager(Context context, String appId) {
        super(context, appId);
    }

    @Override
    protected void onInit() {
        started = this;
    }

    /**
     * Puts the ad in its container and reports it shown (a video also started): a tap on the ad
     * reports a click, its close button takes it away and reports it closed (a video completed).
     */
    static View show(final BaseAd ad) {
        final LinearLayout view = new LinearLayout(ad.mContext);
        TextView body = new TextView(ad.mContext);
        body.setText("Ad " + ad.mPosId);
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.mAdListener.onClick();
            }
        });
        Button close = new Button(ad.mContext);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(view);
                if (ad instanceof BaseVideoAd) {
                    ((BaseVideoAd) ad).mVideoAdListener.onVideoComplete();
                }
                ad.mAdListener.onDismissed();
            }
        });
        view.addView(body);
        view.addView(close);
        if (ad.mContainer != null) {
            ad.mContainer.addView(view);
        }
        ad.mAdListener.onPresent();
        if (ad instanceof BaseVideoAd) {
            ((BaseVideoAd) ad).mVideoAdListener.onVideoStart();
        }
        return view;
    }

    static void remove(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
