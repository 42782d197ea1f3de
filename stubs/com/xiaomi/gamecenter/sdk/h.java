package com.xiaomi.gamecenter.sdk;

/**
 * STAND-IN for the Xiaomi game-center SDK (outside code that can't be had here): the purchase
 * listener, with the obfuscated name and member that the game's code calls. a(code) gets 0 when
 * paid, -18003 when the payment failed.
 */
public interface h {
	void a(int code);
}
