package com.eldato.UI;

/**
 * The account-management button: opens the account page and asks the server for the account's bind
 * status.
 */
class AccountListener implements ClickListener {
	final SettingsPanel panel;

	AccountListener(SettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onClick(Widget widget) {
		panel.subPanel = new SubPanel(panel);
		panel.state = SettingsPanel.STATE_LIST;
		panel.requestBindStatus(panel.subPanel);
		return true;
	}
}
