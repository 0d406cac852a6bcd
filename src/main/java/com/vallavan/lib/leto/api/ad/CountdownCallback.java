/*
 * Receives a countdown's finish, its per-second remaining time, and the user's skip.
 */
package com.vallavan.lib.leto.api.ad;

public interface CountdownCallback {
    //倒计时结束
    void onCountdownFinish();
    //倒计时每秒回传剩余毫秒
    void onCountdownTick(long millisUntilFinished);
    //点击跳过
    void onSkip();

}
