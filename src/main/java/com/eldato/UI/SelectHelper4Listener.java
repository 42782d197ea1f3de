/*
 * Click handler that makes the fourth entry of the static faction list the helper, or shows the
 * no-faction notice when fewer than four exist.
 */
package com.eldato.UI;

class SelectHelper4Listener implements ClickListener {

	 SelectHelper4Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		if (FactionWarPanel.factionIds == null || FactionWarPanel.factionIds.length < 4) {
			MessageBox.showMessage("提示", "无帮派", null);
		}
		else {
			// factionLabels is read at index 3 too, so it must be at least as long as factionIds.
			this.panel.assignHelper(FactionWarPanel.factionIds[3]);
			this.panel.selectedLabel = FactionWarPanel.factionLabels[3];
		}
		return true;
	}

}
