/*
 * Close-button handler that closes the static WipeView instance and reports the click as consumed.
 */
package com.eldato.UI;

/**
 * 关闭按钮
 */
class CloseClickListener implements ClickListener {
	final WipeView owner;

	CloseClickListener(WipeView ws) {
		this.owner = ws;
	}

	@Override
	public boolean onClick(Widget w) {
		WipeView.instance.close();
		return true;
	}
}
