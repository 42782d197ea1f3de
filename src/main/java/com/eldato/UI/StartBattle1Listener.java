/*
 * Click handler for the first first-round match, which pairs entries 0 and 4 of the static faction
 * list.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;

class StartBattle1Listener implements ClickListener {

	 StartBattle1Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		
		CommonUtil.formatClock(GameData.getServerTime());
		CommonUtil.formatClock(FactionWarPanel.firstRoundTime);
		// The not-started notice shows only while the server time is at or after the day start and
		// before the first round. A time before the day start falls through to the match logic.
		if (GameData.getServerTime() < FactionWarPanel.firstRoundTime
				&& GameData.getServerTime() >= EquipPanel.dayStartTime) {
			MessageBox.showMessage("提示",
					"未开战", null);
			return true;
		}
		// Five or more factions give both sides, so the offsets are reset and round 1 starts in
		// slot 9.
		if (FactionWarPanel.factionIds != null && FactionWarPanel.factionIds.length >= 5 ) {
			
			this.panel.viewOffsetX = 0;
			this.panel.viewOffsetY = 0;
			this.panel.startBattle(FactionWarPanel.factionIds[0], FactionWarPanel.factionIds[4], 1, 9);
		} else if (FactionWarPanel.factionIds != null && FactionWarPanel.factionIds.length >= 1) {
			// With one to four factions entry 4 is missing, so entry 0 is shown as the result,
			// with index 0 and no battle record.
			this.panel.viewedFactionId = FactionWarPanel.factionIds[0];
			this.panel.viewedIndex = 0;
			this.panel.battleRecord = null;
			this.panel.viewOffsetX = 0;
			this.panel.viewOffsetY = 0;
			this.panel.resultVisible = true;
		} else {
			// A null or empty list shows the no-winner notice.
			MessageBox.showMessage("提示", "无帮派获胜", null);
		}
		return true;
	}

}
