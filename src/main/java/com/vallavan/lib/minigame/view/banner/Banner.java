/*
 * A single ImageView that acts as a carousel. The chained setters store images, loader and
 * listener; start then shows image 0 and posts the banner itself as a Runnable every DELAY_TIME
 * ms. Each run moves to the next image and reposts, and a tap reports the index in current.
 * setImageLoader must come before start whenever there are images.
 */
package com.vallavan.lib.minigame.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.vallavan.lib.minigame.view.banner.listener.OnBannerListener;
import com.vallavan.lib.minigame.view.banner.loader.BaseImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel: shows its images one at a time, turning to the next every few seconds; a tap
 * reports the position of the image shown.
 */
public class Banner extends ImageView implements View.OnClickListener, Runnable {
    private static final int DELAY_TIME = 3000;
    /**
     * Starts empty, not null, so start and a tap before setImages see no images.
     */
    private List<?> images = new ArrayList<>();
    private BaseImageLoader imageLoader;
    private OnBannerListener listener;
    private int current;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(this);
    }

    public Banner setImageLoader(BaseImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the first image and starts turning.
     */
    public Banner start() {
        // Drops a pending turn so that a second start does not run two timers at once.
        removeCallbacks(this);
        current = 0;
        if (!images.isEmpty()) {
            imageLoader.displayImage(getContext(), images.get(current), this);
        }
        if (images.size() > 1) {
            postDelayed(this, DELAY_TIME);
        }
        return this;
    }

    @Override
    public void run() {
        // Wraps around: with 3 images, current goes 1, 2, 0, 1.
        current = (current + 1) % images.size();
        imageLoader.displayImage(getContext(), images.get(current), this);
        postDelayed(this, DELAY_TIME);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && !images.isEmpty()) {
            listener.OnBannerClick(current);
        }
    }
}
