package com.eldato.UI;

/**
 * Stops the active playback before leaving. In replay state, leaving only happens when battleView
 * exists.
 */
class BackListener implements ClickListener {
	final ArenaScreen screen;
	BackListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (screen.state == ArenaScreen.stateRecord || screen.state == 4) {
            if (screen.battleRpView != null) {
              screen.battleRpView.stop();
            }
            screen.sceneManager.switchTo(screen.returnScreenId, "");
          } else if (screen.state == ArenaScreen.stateReplay) {
            if (screen.battleView != null) {
              screen.battleView.stop();
              screen.sceneManager.switchTo(screen.returnScreenId, "");
            }
          }
            return (true); }
}
