/*
 * A FragmentActivity subclass that adds no fields or behaviour.
 */
package com.vallavan.lib.minigame;

import android.support.v4.app.FragmentActivity;

public class BaseDownloadActivity extends FragmentActivity {
}
