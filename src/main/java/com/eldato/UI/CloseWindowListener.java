/*
 * Closes the arena through the static ArenaScreen.instance rather than through the screen it was
 * given.
 */
package com.eldato.UI;

class CloseWindowListener implements ClickListener {
	final ArenaScreen screen;
	CloseWindowListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { ArenaScreen.instance.close(); return (true); }
}
