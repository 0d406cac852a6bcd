/*
 * Answers the triggerGC call with code 0 and no payload, and takes no other action.
 */
package com.vallavan.lib.leto.api.memory;

import android.content.Context;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.BaseModule;
import com.vallavan.lib.leto.interfaces.SessionStore;

@ApiMethod(names = {"triggerGC"})
public class MemoryModule extends BaseModule {

    public MemoryModule(Context context) {
        super(context);
    }

    public void triggerGC(String event, String data, SessionStore sm) {

        sm.onResult(buildResult(event, 0, null));
    }
}
