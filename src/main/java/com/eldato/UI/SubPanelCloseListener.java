package com.eldato.UI;

/**
 * Closes the account page of the settings panel and goes back to its main page.
 */
class SubPanelCloseListener implements ClickListener {
	final SettingsPanel panel;

	SubPanelCloseListener(SettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onClick(Widget widget) {
		panel.subPanel = null;
		panel.state = SettingsPanel.STATE_MAIN;
		return true;
	}
}
