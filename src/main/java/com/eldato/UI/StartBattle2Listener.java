/*
 * Click handler for the second first-round match, which pairs entries 1 and 5 of the static
 * faction list once the first round has begun.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class StartBattle2Listener implements ClickListener {

	 StartBattle2Listener(final FactionWarPanel panel) {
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
		// Six or more factions start round 1 in slot 10 after resetting the view offsets.
		if (FactionWarPanel.factionIds != null && FactionWarPanel.factionIds.length >= 6) {
			this.panel.viewOffsetX = 0;
			this.panel.viewOffsetY = 0;
			this.panel.startBattle(FactionWarPanel.factionIds[1], FactionWarPanel.factionIds[5], 1, 10);
		} else if (FactionWarPanel.factionIds != null && FactionWarPanel.factionIds.length >= 2) {
			// With two to five factions, entry 1 has no opponent, so its result is shown with
			// cleared index and record.
			this.panel.viewedFactionId = FactionWarPanel.factionIds[1];
			this.panel.viewedIndex = 0;
			this.panel.viewOffsetX = 0;
			this.panel.viewOffsetY = 0;
			this.panel.battleRecord = null;
			this.panel.resultVisible = true;
		} else {
			MessageBox.showMessage("提示", "无帮派获胜", null);
		}
		return true;
	}

}
