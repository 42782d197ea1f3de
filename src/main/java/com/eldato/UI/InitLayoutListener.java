/*
 * Opens a UiDialog built from the screen's context, self and enemy pids only while dialogShowing
 * is false. Setting the flag afterwards makes later clicks leave the existing dialog alone.
 */
package com.eldato.UI;

class InitLayoutListener implements ClickListener {
	final ArenaScreen screen;
	InitLayoutListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (!screen.dialogShowing) {
              screen.uiDialog = UiDialog.create(screen.context, screen.selfPid,
                  screen.enemyPid, screen.getScreenId());
              screen.dialogShowing = true;
            }
            return (true); }
}
