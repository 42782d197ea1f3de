/*
 * Closes the owning exchange activity view on any click and reports the click as handled.
 */
package com.eldato.UI;

class DialogCloseListener implements ClickListener {
	final ExchangeActivityView owner;

	DialogCloseListener(ExchangeActivityView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {
		this.owner.close();
		return true;
	}
}
