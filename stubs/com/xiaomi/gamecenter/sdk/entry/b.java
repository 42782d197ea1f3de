package com.xiaomi.gamecenter.sdk.entry;

/**
 * STAND-IN for the Xiaomi game-center SDK (outside code that can't be had here): the pay mode given
 * at setup, with the obfuscated name that the game's code calls.
 */
public enum b {
	online
}
