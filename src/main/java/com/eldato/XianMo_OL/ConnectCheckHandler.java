/*
 * On any text callback, unless the socket manager is still connecting, sets its delay to 10000 and
 * restores the default listener; the callback's arguments are ignored.
 */
package com.eldato.XianMo_OL;

class ConnectCheckHandler implements TextListener {

	final App an;
	
	ConnectCheckHandler(App nt) {
		this.an = nt;
	}

	@Override
	public void onText(int cmd, int subCmd, String paramString) {
		
		if (!SocketManager.getInstance().isConnecting()) {
			SocketManager.getInstance().setDelay(10000);
			SocketManager.getInstance().setListener(GameData.defaultListener);
		}
		
	}
}
