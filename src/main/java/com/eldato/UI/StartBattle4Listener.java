/*
 * Click handler for the fourth first-round match, which pairs entries 3 and 7 of the static
 * faction list once the first round has begun.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class StartBattle4Listener implements ClickListener {

	 StartBattle4Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		// The notice is blocked only between the day start (inclusive) and the first round time;
		// earlier times fall through.
		if (GameData.getServerTime() < FactionWarPanel.firstRoundTime
				&& GameData.getServerTime() >= EquipPanel.dayStartTime) {
			MessageBox.showMessage("提示",
					"未开战", null);
			return true;
		}
		// Fewer than eight factions means entry 7 is missing, so no battle can start from here.
		if (FactionWarPanel.factionIds == null || FactionWarPanel.factionIds.length < 8) {
			if (FactionWarPanel.factionIds != null && FactionWarPanel.factionIds.length >= 4) {
				// With four to seven factions, entry 3 has no opponent, so its result is shown
				// with cleared index and record.
				this.panel.viewedFactionId = FactionWarPanel.factionIds[3];
				this.panel.viewedIndex = 0;
				this.panel.viewOffsetX = 0;
				this.panel.viewOffsetY = 0;
				this.panel.battleRecord = null;
				this.panel.resultVisible = true;
			} else {
				MessageBox.showMessage("提示", "无帮派获胜", null);
			}
		} else {
			// A full list of eight starts round 1 in slot 12 after resetting the view offsets.
			this.panel.viewOffsetX = 0;
			this.panel.viewOffsetY = 0;
			this.panel.startBattle(FactionWarPanel.factionIds[3], FactionWarPanel.factionIds[7], 1, 12);
		}
		return true;
	}

}
