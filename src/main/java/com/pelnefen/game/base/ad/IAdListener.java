package com.pelnefen.game.base.ad;

import android.support.annotation.Keep;

/**
 * 通用广告监听接口
 */
@Keep
public interface IAdListener {

    /**
     * 广告加载成功
     */
    void onAdLoaded(int size);
    /**
     * 广告加载失败
     */
    void onFailed(String msg);
    /**
     * 广告展示时回调
     */
    void onPresent();
    /**
     * 广告被点击时回调
     */
    void onClick();
    /**
     * 广告随用户操作消失时回调
     */
    void onDismissed();
    /**
     * 广告激励成功
     */
    void onStimulateSuccess();
}
