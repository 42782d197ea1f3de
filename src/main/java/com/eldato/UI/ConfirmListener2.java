package com.eldato.UI;

/**
 * The result's OK: the finished battle is left and the arena shows again (as its close button
 * does); a record's replay (state 3) is left as a replay's confirm leaves it.
 */
class ConfirmListener2 implements ClickListener {
	final ArenaScreen screen;
	ConfirmListener2(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (screen.screenState == ArenaScreen.stateRecord)
            new ArenaReplayConfirmListener(screen).onClick(param);
          else if (screen.battleView != null)
            new ArenaCloseListener(screen).onClick(param);
            return (true); }
}
