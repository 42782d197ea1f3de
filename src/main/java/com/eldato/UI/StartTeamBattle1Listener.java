/*
 * Click handler for the first second-round match, which pairs entries 0 and 2 of the first
 * finalist row once the final round time is reached.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class StartTeamBattle1Listener implements ClickListener {

	 StartTeamBattle1Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		// As in the first round, the notice applies only from the day start up to the final round
		// time.
		if (GameData.getServerTime() < FactionWarPanel.finalRoundTime
				&& GameData.getServerTime() >= EquipPanel.dayStartTime) {
			MessageBox.showMessage("提示",
					"未开战", null);
			return true;
		}
		// A missing table, no rows or a null first row show the no-winner notice.
		if (FactionWarPanel.finalistIds != null
				&& FactionWarPanel.finalistIds.length >= 1
				&& FactionWarPanel.finalistIds[0] != null) {
			if (FactionWarPanel.finalistIds[0].length >= 3) {
				this.panel.viewOffsetX = 0;
				this.panel.viewOffsetY = 0;
				// Three or more entries start round 2 in slot 13.
				this.panel.startBattle(FactionWarPanel.finalistIds[0][0], FactionWarPanel.finalistIds[0][2], 2, 13);
			} else if (FactionWarPanel.finalistIds[0].length >= 1) {
				// One or two entries show entry 0's result, and an empty row does nothing at all.
				this.panel.viewedFactionId = FactionWarPanel.finalistIds[0][0];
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
