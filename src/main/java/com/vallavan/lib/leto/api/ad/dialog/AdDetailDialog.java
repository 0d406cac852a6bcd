/*
 * Builds a full-screen dialog with one content view above two buttons, and reports the button
 * clicks to a DetailListener. The public show picks the content from the ad bean and hands it to
 * the package-level show. VideoEndDialog uses that same show with its own text view. Only one
 * Dialog is held at a time, because every show dismisses the one before it.
 */
package com.vallavan.lib.leto.api.ad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.vallavan.lib.leto.R;

/**
 * The ad's detail over the game: its end card (the end page's HTML, else its end image) or, in
 * MODE_URL, its page; under it the ad's button, which reports onContentClick, and a close
 * button, which reports onCloseClick.
 */
public class AdDetailDialog {
    /**
     * Any other mode value takes the end-card branch below.
     */
    public static final int MODE_URL = 1;
    private Dialog dialog;

    public interface DetailListener {
        void onContentClick();

        void onCloseClick();
    }

    public void show(Context context, MgcAdBean adBean, int mode, DetailListener listener) {
        View content;
        // The WebView is used in MODE_URL or whenever endhtml is non-empty; otherwise the end
        // image is shown. For example, mode 0 with an empty endhtml loads endimgurl.
        if (mode == MODE_URL || !TextUtils.isEmpty(adBean.video.ext.endhtml)) {
            WebView page = new WebView(context);
            if (mode == MODE_URL) {
                page.loadUrl(adBean.alternateClickUrl);
            } else {
                // With a null base URL the HTML is loaded as about:blank, so relative paths inside
                // it are not resolved against any server.
                page.loadDataWithBaseURL(null, adBean.video.ext.endhtml, "text/html", "utf-8", null);
            }
            content = page;
        } else {
            ImageView image = new ImageView(context);
            // Glide loads the image asynchronously, so the view may be blank until it arrives.
            Glide.with(context).load(adBean.video.ext.endimgurl).into(image);
            content = image;
        }
        show(context, content, adBean.video.ext.endbutton, listener);
    }

    /**
     * Package-private, so only this package can supply its own content view.
     */
    void show(Context context, View content, String action, final DetailListener listener) {
        // Dismisses the earlier dialog before the field is overwritten, so no dialog is left
        // showing without a reference.
        dismiss();
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 gives the content all the vertical space the two buttons
        // leave.
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button button = new Button(context);
        // A null or empty action falls back to the view_now string resource.
        button.setText(TextUtils.isEmpty(action) ? context.getString(R.string.view_now) : action);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContentClick();
            }
        });
        layout.addView(button);
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then reports the close; the content button above does not dismiss
                // the dialog.
                dismiss();
                listener.onCloseClick();
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Does nothing before the first show. The field is not cleared, so later calls dismiss the
     * same dialog again.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
