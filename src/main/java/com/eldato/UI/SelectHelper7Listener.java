/*
 * Click handler that makes the seventh entry of the static faction list the helper, or shows the
 * no-faction notice when fewer than seven exist.
 */
package com.eldato.UI;

class SelectHelper7Listener implements ClickListener {

	 SelectHelper7Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		if (FactionWarPanel.factionIds == null || FactionWarPanel.factionIds.length < 7) {
			MessageBox.showMessage("提示", "无帮派", null);
		}
		else {
			// factionLabels is read at index 6 too, so it must be at least as long as factionIds.
			this.panel.assignHelper(FactionWarPanel.factionIds[6]);
			this.panel.selectedLabel = FactionWarPanel.factionLabels[6];
		}
		return true;
	}

}
