/*
 * Click handler that makes the sixth entry of the static faction list the helper, or shows the
 * no-faction notice when fewer than six exist.
 */
package com.eldato.UI;

class SelectHelper6Listener implements ClickListener {

	 SelectHelper6Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		if (FactionWarPanel.factionIds == null || FactionWarPanel.factionIds.length < 6) {
			MessageBox.showMessage("提示", "无帮派", null);
		}
		else {
			// factionLabels is read at index 5 too, so it must be at least as long as factionIds.
			this.panel.assignHelper(FactionWarPanel.factionIds[5]);
			this.panel.selectedLabel = FactionWarPanel.factionLabels[5];
		}
		return true;
	}

}
