package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * The change-server button: closes the settings and goes back to the login screen, where the
 * server is chosen.
 */
class ChangeServerListener implements ClickListener {
	final SettingsPanel panel;

	ChangeServerListener(SettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onClick(Widget widget) {
		panel.close();
		App.getInstance().relogin();
		return true;
	}
}
