package com.eldato.UI;

/**
 * The click does nothing unless a battle view already exists.
 */
class ConfirmListener2 implements ClickListener {
	final ArenaScreen screen;
	ConfirmListener2(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (screen.battleView != null)
            screen.battleView.start();
            return (true); }
}
