package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

class EnterServerAction
	implements ClickListener
{

	EnterServerAction(ServerSlotLarge serverslotlarge, LoginView loginview)
	{
		super();
		serverSlot = serverslotlarge;
		loginScreen = loginview;
	}

	/**
	 * Copies the slot's id, name, address (index 8) and port (index 9) into GameData and keeps the
	 * whole row as loginParams. Only then does it log in to the server with the id just stored.
	 */
	@Override
	public boolean onClick(Widget widget)
	{
		GameData.serverId = GameUtil.parseInt(serverSlot.serverData[0]);
		GameData.serverName = serverSlot.serverData[1];
		GameData.serverAddress = serverSlot.serverData[8];
		GameData.serverPort = GameUtil.parseInt(serverSlot.serverData[9]);
		loginScreen.loginParams = serverSlot.serverData;
		loginScreen.sendLoginServer(GameData.serverId);
		return true;
	}

	final ServerSlotLarge serverSlot;
	final LoginView loginScreen;
}
