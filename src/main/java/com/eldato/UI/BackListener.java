/*
 * Leaves a running battle from the back button. In the record state or state 4 the replay view is
 * stopped and replayListener gets the result; in the replay state battleView is stopped and
 * battleListener gets it.
 */
package com.eldato.UI;

class BackListener implements ClickListener {
	final ArenaScreen screen;
	BackListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (screen.screenState == ArenaScreen.stateRecord || screen.screenState == 4) {
            if (screen.battleRpView != null) {
              screen.battleRpView.stop();
            }
            screen.replayListener.onCallback(screen.battleResult, "");
          } else if (screen.screenState == ArenaScreen.stateReplay) {
            if (screen.battleView != null) {
              screen.battleView.stop();
              // The battle callback fires only when a battleView exists, while the record branch
              // calls replayListener even with no replay view.
              screen.battleListener.onCallback(screen.battleResult, "");
            }
          }
            return (true); }
}
