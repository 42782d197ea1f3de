/*
 * Click handler that marks idle start as started at step 1, turns on auto-walk and requests state
 * 5.
 */
package com.eldato.UI;

class ForceStartListener implements ClickListener {

	/**
	 * Outer class reference
	 */
	final BattleScreen3 screen;

	ForceStartListener(BattleScreen3 screen) {
		this.screen = screen;
	}

	@Override
	public boolean onClick(Widget source) {
		screen.screen.idleStartTime.started = true;
		screen.screen.autoWalkAnim = true;
		screen.screen.nextState = 5;
		screen.screen.idleStartTime.step = 1;
		return true;
	}
}
