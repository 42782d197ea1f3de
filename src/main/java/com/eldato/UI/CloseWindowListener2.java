/*
 * Click handler that closes its faction war panel and always reports the click as consumed.
 */
package com.eldato.UI;

class CloseWindowListener2 implements ClickListener {

	 CloseWindowListener2(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		this.panel.close();
		return true;
	}

}
