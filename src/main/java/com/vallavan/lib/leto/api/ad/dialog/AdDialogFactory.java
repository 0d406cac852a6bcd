package com.vallavan.lib.leto.api.ad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.vallavan.lib.leto.api.ad.AdViewFactory;
import com.vallavan.lib.leto.api.ad.VideoAdView;

/**
 * The video ad's screen: a full-screen dialog holding the video ad view, playing the ad.
 */
public class AdDialogFactory {

    public interface DialogListener {
        void onClose();

        void onBackKey();

        void onMessage(String message);
    }

    /**
     * Shows the ad and starts it: its close button reports onClose, the back key (a skip)
     * onBackKey, and a playback error onMessage.
     */
    public static Dialog create(Context context, MgcAdBean adBean, final DialogListener listener) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = AdViewFactory.createVideoAdView(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports onClose.
                dialog.dismiss();
                listener.onClose();
            }
        });
        dialog.setContentView(view);
        // The back key cancels the dialog, which also closes it; only onBackKey is reported then,
        // never onClose.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onBackKey();
            }
        });
        // The ad bean is set before bind, so bind works on this ad.
        VideoAdView videoAdView = VideoAdView.getInstance(context);
        videoAdView.setAdBean(adBean);
        videoAdView.bind(context, view, listener);
        dialog.show();
        return dialog;
    }
}
