/*
 * Backs out of an open challenge dialog, but only while the screen is ready and subState is 14. It
 * hides the back and add-friend buttons, clears the selection, closes and drops the dialog, clears
 * the waiting flag and returns subState to 10.
 */
package com.eldato.UI;

class CancelTradeListener implements ClickListener {
	final ArenaScreen screen;
	CancelTradeListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (screen.challengeDialog != null && screen.subState == 14
                && screen.screenState == ArenaScreen.stateReady) {
              screen.backButton.setVisible(false);
              screen.selectedIndex = -1;
              screen.challengeDialog.close();
              screen.challengeDialog = null;
              // Clearing waitingForServer here lets the next challenge or refresh click send its
              // request.
              screen.waitingForServer = false;
              if (screen.addFriendButton != null) {
                screen.addFriendButton.setVisible(false);
              }
              screen.subState = 10;
            }
            return (true); }
}
