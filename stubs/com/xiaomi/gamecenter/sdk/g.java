package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * STAND-IN for the Xiaomi game-center SDK (outside code that can't be had here): the sign-in
 * listener, with the obfuscated name and member that the game's code calls. a(code, account) gets
 * 0 and the account on success, -104 after a logout.
 */
public interface g {
	void a(int code, MiAccountInfo account);
}
