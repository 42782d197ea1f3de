/*
 * Runs on the shared timer when a request has no result after timeoutMillis, showing the loading
 * indicator.
 */
package com.eldato.XianMo_OL;

import java.util.TimerTask;

class TimeoutTask2 extends TimerTask {
	final CardFaceValueRequest owner;

	TimeoutTask2(CardFaceValueRequest owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		App.getInstance().getLoadingIndicator().show(); // 显示网络图标
	}
}
