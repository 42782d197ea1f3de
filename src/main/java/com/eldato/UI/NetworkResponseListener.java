/*
 * Handles server replies for the treasure box panel. On success, action 2557 closes the panel,
 * 2558 passes the data to handleServerData, and other ids are ignored. On failure, CityScene gets
 * the first chance to handle the error, otherwise a message box shows the server text.
 */
package com.eldato.UI;

import android.util.Log;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

class NetworkResponseListener implements TextListener {
	final TreasureBoxView panel;
	NetworkResponseListener(TreasureBoxView panel){
		this.panel=panel;
	}
	@Override
	public void onText(int actionId, int resultCode, String strData) {
		try {
			Log.v("联网",TreasureBoxView.logTag+ "联网监听act=" + NetRequest.lastMessages.get(actionId) + ",result=" + resultCode+ ",strData=" + strData);
			if (resultCode == 0) {
				if(actionId==2557){
					panel.close();
				}else if(actionId==2558){
					panel.handleServerData(actionId, strData);
				}
				
			} else {
				if(CityScene.getInstance()!=null&&CityScene.getInstance().handleNetworkError(strData)){
					return;
				}
				MessageBox.show("提示",strData+" ！",null);
				
			}
		} catch (Exception e) {
			// An exception also clears the flag, so the panel accepts input again.
			panel.requesting=false;
			e.printStackTrace();
		}
		panel.requesting=false;
		
	}

}
