/*
 * Callback run when a new round of the faction flip activity starts. It acts only for a role that
 * joined at least two days ago: it marks an open flip panel for reset when the current EquipPanel
 * is of kind 6, and, if the role is in a faction, posts a private notice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;

final class FlipActivityNotifier implements ActionCallback
{
	@Override
	public void onCallback(int cmd, String result)
	{
		if (GameData.getInstance().teamRoles[GameData.selfIndex].getJoinDays() >= 2L)
		{
			if (FactionTurnPanel.instance != null
					&& EquipPanel.getCurrent() != null
					&& EquipPanel.getCurrent().kind == 6)
			{
				FactionTurnPanel.instance.needReset = true;
			}

			// The notice is added only while the role is in a faction (factionId positive).
			if (GameData.getInstance().teamRoles[GameData.selfIndex].factionId > 0)
			{
				MessageManager2.getInstance().addNoticeWithCount("翻翻乐",
						"新一轮帮派活动<0xff9afc00>翻翻乐</>已开始，请前往翻一翻赢取丰厚奖励吧。",
						46, GameData.getServerTime(), 6, MessageManager2.TYPE_PRIVATE);
			}
		}
	}
}
