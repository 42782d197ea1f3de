/*
 * Click handler that does nothing except report every click as handled.
 */
package com.eldato.UI;

class NoOpListener2 implements ClickListener {

	/**
	 * Outer class reference
	 */
	final BattleScreen3 screen;

	NoOpListener2(BattleScreen3 screen) {
		this.screen = screen;
	}
	@Override
	public boolean onClick(Widget source) {
		return true;
	}
}
