/*
 * Sets restoreCity before closing the cross-server menu, so the flag is already true when close
 * runs.
 */
package com.eldato.UI;

class CloseOnClickListener implements ClickListener {
	final CrossServerMenu menu;
	CloseOnClickListener(final CrossServerMenu menu) { this.menu = menu; }
	@Override
	public boolean onClick(Widget param) { menu.restoreCity = true;
                  menu.close();
            return (true); }
}
