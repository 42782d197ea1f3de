/*
 * Click handler that makes the first entry of the static faction list the panel's helper, or shows
 * the no-faction notice when there is no first entry.
 */
package com.eldato.UI;

class SelectHelper1Listener implements ClickListener {

	 SelectHelper1Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		if (FactionWarPanel.factionIds == null || FactionWarPanel.factionIds.length < 1) {
			MessageBox.showMessage("提示", "无帮派", null);
		}
		else {
			// factionLabels is read at the same index, so it must be at least as long as
			// factionIds.
			this.panel.assignHelper(FactionWarPanel.factionIds[0]);
			this.panel.selectedLabel = FactionWarPanel.factionLabels[0];
		}
		return true;
	}

}
