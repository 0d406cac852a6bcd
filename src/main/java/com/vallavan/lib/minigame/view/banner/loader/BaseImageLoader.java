package com.vallavan.lib.minigame.view.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows one banner image, given as whatever the banner was handed (a URL for the game center).
 */
public abstract class BaseImageLoader {
    /**
     * path is the list element as given; the loader shows it in imageView.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
