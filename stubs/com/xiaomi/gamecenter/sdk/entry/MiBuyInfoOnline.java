package com.xiaomi.gamecenter.sdk.entry;

/**
 * STAND-IN for the Xiaomi game-center SDK (outside code that can't be had here): one online
 * purchase; a(String) sets the order id that a() gives back, b(String) the callback info,
 * a(int) the amount.
 */
public class MiBuyInfoOnline {
	private String orderId;
	private String callbackInfo;
	private int amount;

	public void a(String orderId) {
		this.orderId = orderId;
	}

	public String a() {
		return orderId;
	}

	public void b(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}

	public void a(int amount) {
		this.amount = amount;
	}
}
