package com.eldato.UI;

/**
 * The result's OK: the finished battle is left and the arena shows again (as its close button
 * does). The click does nothing unless a battle view already exists.
 */
class ConfirmListener2 implements ClickListener {
	final ArenaScreen screen;
	ConfirmListener2(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (screen.battleView != null)
            new ArenaCloseListener(screen).onClick(param);
            return (true); }
}
