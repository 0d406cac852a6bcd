/*
 * Takes activity results only for request codes it reports it can handle.
 */
package com.vallavan.lib.leto.interfaces;

import android.content.Intent;

public interface ActivityResultListener {
    boolean canHandle(int requestCode);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
