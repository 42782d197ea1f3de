/*
 * Click handler that clears the owning faction war panel's pending flag and always reports the
 * click as handled.
 */
package com.eldato.UI;

class ClearPendingFlagListener implements ClickListener {

	 ClearPendingFlagListener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		this.panel.pending = false;
		return true;
	}

}
