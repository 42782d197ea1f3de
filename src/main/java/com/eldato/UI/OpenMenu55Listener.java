/*
 * Click handler that opens help entry 55, using the title and text that game data holds for that
 * index, and always consumes the click.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OpenMenu55Listener implements ClickListener {

	 OpenMenu55Listener(final FactionWarPanel panel) {
		super();
		this.panel = panel;
	}

	final FactionWarPanel panel;
	
	@Override
	public boolean onClick(final Widget button) {
		App.getInstance().showHelp(GameData.getInstance().getHelpTitle(55),
				GameData.getInstance().getHelpText(55));
		return true;
	}

}
