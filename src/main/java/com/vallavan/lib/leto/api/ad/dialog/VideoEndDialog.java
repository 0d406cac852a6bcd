package com.vallavan.lib.leto.api.ad.dialog;

import android.content.Context;
import android.widget.TextView;

import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;

/**
 * The video ad's end card: the ad's title and text, its button (onButtonClick) and a close
 * button (onCloseClick).
 */
public class VideoEndDialog extends AdDetailDialog {

    public interface VideoEndListener {
        void onButtonClick();

        void onCloseClick();
    }

    public void show(Context context, MgcAdBean adBean, final VideoEndListener listener) {
        TextView text = new TextView(context);
        // A null title or text shows as the word null, as string concatenation gives.
        text.setText(adBean.adTitle + "\n" + adBean.adTextContent);
        // Reuses AdDetailDialog's layout; adBean.video.ext must be non-null for the button's text.
        show(context, text, adBean.video.ext.endbutton, new DetailListener() {
            @Override
            public void onContentClick() {
                listener.onButtonClick();
            }

            @Override
            public void onCloseClick() {
                listener.onCloseClick();
            }
        });
    }
}
