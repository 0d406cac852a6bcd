package com.vallavan.lib.leto.remote;

import com.vallavan.lib.leto.handler.ApiHandler;

/**
 * The host app's functions, handed to the SDK in its AppOptions: a game's call that no API module
 * holds is passed to handle, and the result it gives comes back to the game.
 */
public interface RemoteConfig extends ApiHandler {
}
