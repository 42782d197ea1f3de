package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

class EnterSmallServerAction
	implements ClickListener
{

	EnterSmallServerAction(ServerSlotSmall serverslotsmall, LoginView loginview)
	{
		super();
		ServerSlot = serverslotsmall;
		loginScreen = loginview;
	}

	/**
	 * Stores the id, name, address (index 8) and port (index 9) in GameData, keeps the row as
	 * loginParams, then logs in to the server with that id.
	 */
	@Override
	public boolean onClick(Widget widget)
	{
		GameData.serverId = GameUtil.parseInt(ServerSlot.serverData[0]);
		GameData.serverName = ServerSlot.serverData[1];
		GameData.serverAddress = ServerSlot.serverData[8];
		GameData.serverPort = GameUtil.parseInt(ServerSlot.serverData[9]);
		loginScreen.loginParams = ServerSlot.serverData;
		loginScreen.sendLoginServer(GameData.serverId);
		return true;
	}

	final ServerSlotSmall ServerSlot;
	final LoginView loginScreen;
}
