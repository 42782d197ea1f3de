/*
 * Click handler for the second second-round match, which pairs entries 1 and 3 of the first
 * finalist row once the final round time is reached.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class StartTeamBattle2Listener implements ClickListener {

	 StartTeamBattle2Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		// The notice applies only from the day start up to the final round time.
		if (GameData.getServerTime() < FactionWarPanel.finalRoundTime
				&& GameData.getServerTime() >= EquipPanel.dayStartTime) {
			MessageBox.showMessage("提示",
					"未开战", null);
			return true;
		}
		// A missing table, no rows or a null first row show the no-winner notice.
		if (FactionWarPanel.finalistIds != null && FactionWarPanel.finalistIds.length >= 1
				&& FactionWarPanel.finalistIds[0] != null) {
			// Four or more entries start round 2 in slot 14 after resetting the offsets.
			if (FactionWarPanel.finalistIds[0].length >= 4) {
				this.panel.viewOffsetX = 0;
				this.panel.viewOffsetY = 0;
				this.panel.startBattle(FactionWarPanel.finalistIds[0][1], FactionWarPanel.finalistIds[0][3], 2, 14);
			} else if (FactionWarPanel.finalistIds[0].length >= 2) {
				// Two or three entries show entry 1's result; zero or one entry does nothing,
				// since index 1 would not exist.
				this.panel.viewedFactionId = FactionWarPanel.finalistIds[0][1];
				this.panel.viewedIndex = 0;
				this.panel.viewOffsetX = 0;
				this.panel.viewOffsetY = 0;
				this.panel.battleRecord = null;
				this.panel.resultVisible = true;
			}
		} else {
			MessageBox.showMessage("提示", "无帮派获胜", null);
		}
		return true;
	}

}
