package com.xiaomi.gamecenter.sdk.entry;

/**
 * STAND-IN for the Xiaomi game-center SDK (outside code that can't be had here): a signed-in
 * account; a() is its uid, b() its session.
 */
public class MiAccountInfo {
	private final long uid;
	private final String session;

	public MiAccountInfo(long uid, String session) {
		this.uid = uid;
		this.session = session;
	}

	public long a() {
		return uid;
	}

	public String b() {
		return session;
	}
}
