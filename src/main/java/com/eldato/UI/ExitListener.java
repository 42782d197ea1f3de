package com.eldato.UI;

/**
 * Only in state 4 with an output button present: hides the button and closes the screen.
 */
class ExitListener implements ClickListener {
	final ArenaScreen screen;
	ExitListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (screen.screenState == 4 && screen.outputButton != null) {
            screen.outputButton.setVisible(false);
            screen.close();
          }
            return (true); }
}
