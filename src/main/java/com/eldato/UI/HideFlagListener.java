/*
 * On click, sets the panel's showing flag to false and returns true.
 */
package com.eldato.UI;

class HideFlagListener implements ClickListener {

	final ElitePanel panel;

	HideFlagListener(ElitePanel elitepanel) {
		panel = elitepanel;
	}

	@Override
	public boolean onClick(Widget sender) {
		panel.showing = false;
		return true;
	}
}
