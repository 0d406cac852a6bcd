/*
 * Exposes two fixed-length vibrations, 15 ms and 400 ms, through the system Vibrator service. Both
 * answer code 0 once the vibrate call returns, without checking whether the device can vibrate.
 */
package com.vallavan.lib.leto.api.device;

import android.content.Context;
import android.os.Vibrator;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.BaseApi;
import com.vallavan.lib.leto.interfaces.SessionStore;

@ApiMethod(names = {"vibrateShort", "vibrateLong"})
public class VibrateApi extends BaseApi {
    public VibrateApi(Context context) {
        super(context);
    }

    public void vibrateShort(String event, String params, SessionStore callback) {
        ((Vibrator) context.getSystemService(
                Context.VIBRATOR_SERVICE)).vibrate(15L);
        callback.onResult(buildResult(event, 0, null));
    }

    public void vibrateLong(String event, String params, SessionStore callback) {
        ((Vibrator) context.getSystemService(
                Context.VIBRATOR_SERVICE)).vibrate(400L);
        callback.onResult(buildResult(event, 0, null));
    }
}
