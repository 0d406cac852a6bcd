package com.vallavan.lib.leto;

import com.pelnefen.game.base.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part, run under Robolectric: points the SDK at the backend stand-in, opens a game
 * by id through Leto, and calls the game's APIs through the page's bridge.
 * Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        System.out.println("backend stand-in at " + TestBackend.start().url());
        GameScreen screen = GameScreen.open("1001");
        System.out.println("game 1001 opened: " + shadowOf(screen.webView).getLastLoadedUrl());
        System.out.println("getSystemInfo -> " + screen.call("getSystemInfo", "{}"));
        System.out.println("triggerGC -> " + screen.call("triggerGC", "{}"));
    }
}
