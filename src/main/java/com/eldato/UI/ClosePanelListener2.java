/*
 * Click handler that resets the panel's view and then hides its result display, always consuming
 * the click.
 */
package com.eldato.UI;

class ClosePanelListener2 implements ClickListener {

	 ClosePanelListener2(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		this.panel.resetView();
		this.panel.resultVisible = false;
		return true;
	}

}
