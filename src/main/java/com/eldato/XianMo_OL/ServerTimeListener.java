/*
 * Handles the server's time reply: on result 0 it sets GameData.serverTimeOffset, calls
 * GameData.onServerTimeSynced and logs both clocks; other results are only logged.
 */
package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

class ServerTimeListener implements TextListener {
	final MainActivity activity;

	ServerTimeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onText(int id, int num, String value) {
		DebugLog.verboseCall(MainActivity.TAG,
				"onResume",
				"联网监听" + "act=" + NetRequest.lastMessages.get(id) + ",result="
						+ num + ",strData=" + value);
		if (num == 0) {
			ActionLogger.logToFile("加速器", 0, 0, "------onResume");
			DebugLog.verboseCall(MainActivity.TAG, "onResume", "服务器给的时间="
					+ CommonUtil.formatDateTime(GameUtil.parseLong(value))
					+ "毫秒数=" + value);
			DebugLog.verboseCall(MainActivity.TAG, "onResume", "当前手机的时间="
					+ CommonUtil.formatDateTime(System.currentTimeMillis())
					+ "毫秒数=" + System.currentTimeMillis());
			// 服务器与手机时间的差值=手机的系统时间毫秒数-服务器发过来的毫秒数
			GameData.serverTimeOffset = System.currentTimeMillis()
					- GameUtil.parseLong(value);
			GameData.onServerTimeSynced();
			DebugLog.verboseCall(MainActivity.TAG, "onResume",
					"服务器和客户端时间差值毫秒数=" + GameData.serverTimeOffset);
			DebugLog.verboseCall(MainActivity.TAG, "onResume",
					"最终客户端生成的服务器系统时间="
							+ CommonUtil.formatDateTime(GameData.getServerTime()));
		}
	}
}
