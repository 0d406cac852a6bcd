/*
 * Stand-in for the SDK's native library (its .so is not part of this project and can't be had):
 * loading it is the only thing asked of it, so here that does nothing.
 */
package com.pelnefen.game.base.so;

import android.content.Context;

public class SdkNative {
    public static void soInit(Context context) {
    }
}
