package com.eldato.UI;

/**
 * Closes the feedback page of the settings panel.
 */
class FeedbackCloseListener implements ClickListener {
	final SettingsPanel panel;

	FeedbackCloseListener(SettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onClick(Widget widget) {
		panel.showFeedback = false;
		return true;
	}
}
