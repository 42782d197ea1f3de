/*
 * Click handler that makes the third entry of the static faction list the helper, or shows the
 * no-faction notice when fewer than three exist.
 */
package com.eldato.UI;

class SelectHelper3Listener implements ClickListener {

	 SelectHelper3Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		if (FactionWarPanel.factionIds == null || FactionWarPanel.factionIds.length < 3) {
			MessageBox.showMessage("提示", "无帮派", null);
		}
		else {
			// factionLabels is read at index 2 too, so it must be at least as long as factionIds.
			this.panel.assignHelper(FactionWarPanel.factionIds[2]);
			this.panel.selectedLabel = FactionWarPanel.factionLabels[2];
		}
		return true;
	}

}
