/*
 * Click handler for the third-round match, which pairs the two entries of the second finalist row
 * and has no time gate.
 */
package com.eldato.UI;

class StartTeamBattle3Listener implements ClickListener {

	 StartTeamBattle3Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		// A missing table, fewer than two rows or a null second row show the no-winner notice.
		if (FactionWarPanel.finalistIds != null && FactionWarPanel.finalistIds.length >= 2
				&& FactionWarPanel.finalistIds[1] != null) {
			if (FactionWarPanel.finalistIds[1].length >= 2) {
				this.panel.viewOffsetX = 0;
				this.panel.viewOffsetY = 0;
				// Two or more entries reset the offsets and start round 3 in slot 15.
				this.panel.startBattle(FactionWarPanel.finalistIds[1][0], FactionWarPanel.finalistIds[1][1], 3, 15);
			} else if (FactionWarPanel.finalistIds[1].length >= 1) {
				// A single entry shows its result without resetting the offsets, and an empty row
				// does nothing.
				this.panel.viewedFactionId = FactionWarPanel.finalistIds[1][0];
				this.panel.resultVisible = true;
			}
		} else {
			MessageBox.showMessage("提示", "无帮派获胜", null);
		}
		return true;
	}

}
