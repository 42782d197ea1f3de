/*
 * Click handler that makes the second entry of the static faction list the helper, or shows the
 * no-faction notice when fewer than two exist.
 */
package com.eldato.UI;

class SelectHelper2Listener implements ClickListener {

	 SelectHelper2Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		if (FactionWarPanel.factionIds == null || FactionWarPanel.factionIds.length < 2) {
			MessageBox.showMessage("提示", "无帮派", null);
		}
		else {
			// factionLabels is read at index 1 too, so it must be at least as long as factionIds.
			this.panel.assignHelper(FactionWarPanel.factionIds[1]);
			this.panel.selectedLabel = FactionWarPanel.factionLabels[1];
		}
		return true;
	}

}
