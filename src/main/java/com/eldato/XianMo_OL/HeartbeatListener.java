/*
 * Callback for heartbeat requests; it only logs the act's lastMessages entry with the result and
 * data.
 */
package com.eldato.XianMo_OL;

class HeartbeatListener implements TextListener {
	final HeartbeatRunnable heartbeat;

	HeartbeatListener(HeartbeatRunnable heartbeat) {
		this.heartbeat = heartbeat;
	}

	@Override
	public void onText(int act, int result, String strData) {
		DebugLog.verbose("HTTP", "心跳监听" + "act="
				+ (String) NetRequest.lastMessages.get(Integer.valueOf(act))
				+ ",result=" + result + ",strData=" + strData);
	}
}
