/*
 * Click handler for the third-round match, which reads the second row of the static finalist
 * table.
 */
package com.eldato.UI;

class PreviewTeamBattle3Listener implements ClickListener {

	 PreviewTeamBattle3Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		// A missing table, fewer than two rows or a null second row all show the no-winner notice.
		if (FactionWarPanel.finalistIds == null || FactionWarPanel.finalistIds.length < 2
				|| FactionWarPanel.finalistIds[1] == null) {
			MessageBox.showMessage("提示", "无帮派获胜", null);
		} else if (FactionWarPanel.finalistIds[1].length >= 2) {
			// With two or more entries, round 3 starts in slot 15 with the first two ids; the view
			// offsets are left as they are here.
			this.panel.startBattle(FactionWarPanel.finalistIds[1][0], FactionWarPanel.finalistIds[1][1], 3, 15);
		} else if (FactionWarPanel.finalistIds[1].length >= 1) {
			// A single entry only shows that faction's result, and an empty row does nothing.
			this.panel.viewedFactionId = FactionWarPanel.finalistIds[1][0];
			this.panel.resultVisible = true;
		}
		return true;
	}

}
