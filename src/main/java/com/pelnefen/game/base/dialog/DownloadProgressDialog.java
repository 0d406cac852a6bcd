/*
 * Full-screen dialog that shows download progress and passes every download callback on to the
 * listener given at construction. Progress is drawn through a main-looper Handler, so reports may
 * come from any thread. The forwarded call runs at once on the caller's thread. onComplete and
 * onError only forward, and nothing here dismisses the dialog, so its owner has to.
 */
package com.pelnefen.game.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavan.lib.leto.R;
import com.pelnefen.game.base.listener.IDownloadListener;
import com.pelnefen.game.base.listener.JumpError;

public class DownloadProgressDialog extends Dialog implements IDownloadListener {

    private ProgressBar progressBar;
    private TextView percentText;
    private IDownloadListener listener;
    private Handler handler;

    public DownloadProgressDialog(@NonNull Context context, IDownloadListener l) {
        super(context, android.R.style.Theme_Black_NoTitleBar);

        listener = l;

        // Bound to the main looper so posted view updates run on the UI thread even when progress
        // is reported from a worker thread.
        handler = new Handler(Looper.getMainLooper());

        View view = LayoutInflater.from(context).inflate(R.layout.mgc_download_progress_view, null);
        progressBar = view.findViewById(R.id.progress);
        percentText = view.findViewById(R.id.percent);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // keeps the percent label next to the end of the progress bar
    private void updatePercentPosition() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) percentText.getLayoutParams();
        // The offset is the bar's left edge plus its filled width plus 5 pixels. Multiplying
        // before dividing keeps precision: left 20, width 600 and progress 50 give 20 + 30000 /
        // 100 + 5 = 325. Before layout the width is 0, so the label sits at left + 5.
        lp.leftMargin = progressBar.getLeft() + progressBar.getWidth() * progressBar.getProgress() / 100 + 5;
        percentText.setLayoutParams(lp);
    }

    @Override
    public void onProgressUpdate(final int progress, final long timeUsed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                // The bar gets the raw value but the label is capped, so a report of 100 still
                // reads 99%.
                percentText.setText(String.format("%d%%", Math.min(99, progress)));
                updatePercentPosition();
            }
        });

        if (null != listener) {
            listener.onProgressUpdate(progress, timeUsed);
        }
    }

    @Override
    public void onComplete(String path) {
        if (null != listener) {
            listener.onComplete(path);
        }
    }

    @Override
    public void onError(JumpError error, String message) {
        if (null != listener) {
            listener.onError(error, message);
        }
    }
}
