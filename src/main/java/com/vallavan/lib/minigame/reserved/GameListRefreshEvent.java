/*
 * Declares a class with no fields or methods.
 */
package com.vallavan.lib.minigame.reserved;

public class GameListRefreshEvent {
}
