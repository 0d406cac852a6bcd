package com.vallavan.lib.leto.config;

/**
 * Told by AppConfig.notifyListeners when the game's configuration changes.
 */
public interface ConfigListener {
    /**
     * LetoActivity notifies once, after loading the config and building every module.
     */
    void onConfigChanged();
}
