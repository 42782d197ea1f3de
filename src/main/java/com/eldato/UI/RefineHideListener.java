package com.eldato.UI;

/**
 * Hides the panel's content view and marks it hiding, but only when the panel is neither waiting
 * nor animating.
 */
class RefineHideListener implements ClickListener {
	final RefinePanel panel;

	RefineHideListener(RefinePanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onClick(Widget widget) {
		if (!this.panel.waiting && !this.panel.animating) {
			this.panel.hiding = true;
			this.panel.contentView.setVisible(false);
		}

		return true;
	}
}
