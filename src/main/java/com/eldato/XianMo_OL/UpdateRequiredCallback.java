/*
 * Tells the player the newest version must be installed and the game will exit, handing the box an
 * ExitGameCallback that exits the app.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.MessageBox;

class UpdateRequiredCallback implements ActionCallback {
	final MainActivity activity;

	UpdateRequiredCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallback(int arg0, String arg1) {
		MessageBox.show("提示",
				"需安装最新版才能进入游戏，游戏退出",
				new ExitGameCallback(this));
	}
}
