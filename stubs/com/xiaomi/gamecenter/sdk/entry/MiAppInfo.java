package com.xiaomi.gamecenter.sdk.entry;

/**
 * STAND-IN for the Xiaomi game-center SDK (outside code that can't be had here): the app's
 * settings given at setup (id, key, pay mode, sign-in mode, orientation).
 */
public class MiAppInfo {
	private int appId;
	private String appKey;
	private b payMode;
	private c loginMode;
	private d orientation;

	public void a(int appId) {
		this.appId = appId;
	}

	public void a(String appKey) {
		this.appKey = appKey;
	}

	public void a(b payMode) {
		this.payMode = payMode;
	}

	public void a(c loginMode) {
		this.loginMode = loginMode;
	}

	public void a(d orientation) {
		this.orientation = orientation;
	}

	public String getAppKey() {
		return appKey;
	}
}
