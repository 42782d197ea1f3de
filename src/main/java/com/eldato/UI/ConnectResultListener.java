/*
 * Receives the socket connect result for the login screen. On success, while the game is still in
 * its login state and the screen shows server select, role create or home, it sends the enter-game
 * request and clears the socket listener. On failure it disconnects and shows the error text in a
 * dialog whose action exits.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GLGameView;
import com.eldato.XianMo_OL.SocketManager;
import com.eldato.XianMo_OL.TextListener;

class ConnectResultListener implements TextListener {

	final LoginView screen;
	ConnectResultListener(LoginView s)
	{screen = s;}
	
	@Override
	public void onText(int act, int result, String strData) {
		DebugLog.verboseCall(LoginView.logTag, "Connectlistener", "act="+act+",result="+result+",strData="+strData);
		
		if(result == 0)
		{
			DebugLog.verboseCall(LoginView.logTag, "Connectlistener", "Socket连接成功回调");

			if(GLGameView.currentState==GLGameView.stateLogin)
			{
				if(LoginView.getInstance() != null && (LoginView.screenState ==  LoginView.stateSelectServer || LoginView.screenState ==  LoginView.stateRoleCreate || LoginView.screenState ==  LoginView.stateHome))
		    	{
		    		this.screen.sendEnterGame();
		    		
		    		SocketManager.getInstance().setListener(null);
		    	}
			}
		}
		else
		{
			SocketManager.getInstance().disconnect();
			
			DebugLog.verbose("HTTP", "--------------------4---------------------");
        	MessageBox.show("提示", strData, 
    				new ExitOnConnectFailCallback(this));
		}
		
		// The connecting flag is cleared on both outcomes, even when the success branch sends
		// nothing.
		this.screen.isSocketConnecting = false;
	}

}
