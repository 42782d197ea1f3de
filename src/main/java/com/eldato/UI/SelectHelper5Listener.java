/*
 * Click handler that makes the fifth entry of the static faction list the helper, or shows the
 * no-faction notice when fewer than five exist.
 */
package com.eldato.UI;

class SelectHelper5Listener implements ClickListener {

	 SelectHelper5Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		if (FactionWarPanel.factionIds == null || FactionWarPanel.factionIds.length < 5) {
			MessageBox.showMessage("提示", "无帮派", null);
		}
		else {
			// factionLabels is read at index 4 too, so it must be at least as long as factionIds.
			this.panel.assignHelper(FactionWarPanel.factionIds[4]);
			this.panel.selectedLabel = FactionWarPanel.factionLabels[4];
		}
		return true;
	}

}
