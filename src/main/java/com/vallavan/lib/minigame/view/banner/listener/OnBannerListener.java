/*
 * Receives a Banner tap with the index of the image then shown.
 */
package com.vallavan.lib.minigame.view.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
