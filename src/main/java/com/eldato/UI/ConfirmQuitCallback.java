/*
 * Dialog action that shows a no-network notice whose own action exits the app.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ConfirmQuitCallback implements ActionCallback {

	final UpdateWorker updateWorker;
	ConfirmQuitCallback(UpdateWorker u)
	{updateWorker = u;}
	
	@Override
	public void onCallback(int id, String tag) {
		MessageBox.show("提示", "无网络连接，游戏退出", new ExitOnNoNetworkCallback(this));
	}

}
