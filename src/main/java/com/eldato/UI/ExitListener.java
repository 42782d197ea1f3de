package com.eldato.UI;

/**
 * Only in state 4 with a help panel present: hides the panel and closes the screen.
 */
class ExitListener implements ClickListener {
	final ArenaScreen screen;
	ExitListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (screen.state == 4 && screen.helpPanel != null) {
            screen.helpPanel.setVisible(false);
            screen.close();
          }
            return (true); }
}
