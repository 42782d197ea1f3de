/*
 * Click handler that makes the eighth entry of the static faction list the helper, or shows the
 * no-faction notice when fewer than eight exist.
 */
package com.eldato.UI;

class SelectHelper8Listener implements ClickListener {

	 SelectHelper8Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		if (FactionWarPanel.factionIds == null || FactionWarPanel.factionIds.length < 8) {
			MessageBox.showMessage("提示", "无帮派", null);
		}
		else {
			// factionLabels is read at index 7 too, so it must be at least as long as factionIds.
			this.panel.assignHelper(FactionWarPanel.factionIds[7]);
			this.panel.selectedLabel = FactionWarPanel.factionLabels[7];
		}
		return true;
	}

}
