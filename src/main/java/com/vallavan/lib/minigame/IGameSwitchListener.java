package com.vallavan.lib.minigame;

import com.pelnefen.game.base.bean.GameModel;

/**
 * Hears a tap on a game, as its model or, from a banner, as its fields.
 */
public interface IGameSwitchListener {
    void onJump(GameModel gameModel);

    /**
     * Used where no GameModel is at hand; the fields are passed exactly as the caller holds them.
     */
    void onJump(String gameId, String cachePath, int is_big_game, String apkurl, String apkpackagename, String name,
                int is_cps, String splash_pic, int is_kp_ad, int is_more, String icon, String share_url,
                String share_msg, String packageurl, int classify, String deviceOrientation);
}
