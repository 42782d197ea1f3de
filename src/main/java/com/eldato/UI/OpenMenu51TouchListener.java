/*
 * Touch handler that shows help entry 51 through the app's help display, using the title and text
 * that game data holds for that index.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OpenMenu51TouchListener implements TouchListener {

	 OpenMenu51TouchListener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onTouch(final Widget button, final MotionEvent event) {
		// Help entry 51 opens once per press.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			App.getInstance().showHelp(GameData.getInstance().getHelpTitle(51),
					GameData.getInstance().getHelpText(51));
		}
		// Move and up events show nothing, but they are still reported as handled, just like the
		// press.
		return true;
	}

}
