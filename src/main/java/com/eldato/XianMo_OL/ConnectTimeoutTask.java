/*
 * Scheduled ten seconds after a connect attempt, it logs the timeout and shows a three-second
 * message while the game view is in gameState. It does not close the socket.
 */
package com.eldato.XianMo_OL;

import com.eldato.XianMo_OL.GLGameView;
import com.eldato.UI.MessageBox;

import java.util.TimerTask;

class ConnectTimeoutTask extends TimerTask {
	final SocketManager owner;

	ConnectTimeoutTask(SocketManager owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		DebugLog.verbose("Socket", "创建TCP连接10秒超时");
		if (GLGameView.currentState == GLGameView.gameState) {
			MessageBox.show("提示", "创建TCP连接10秒超时", null, 0, 3000L,
					0, 0);
		}

	}
}
