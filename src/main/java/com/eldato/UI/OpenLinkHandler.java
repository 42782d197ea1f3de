/*
 * On click, reads the title and text of help entry 59 from the GameData singleton, hands both to
 * App.showHelp, and consumes the click.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OpenLinkHandler implements ClickListener {
	final PetSkillPanel owner;

	OpenLinkHandler(PetSkillPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {

		String title = GameData.getInstance().getHelpTitle(59);
		String url = GameData.getInstance().getHelpText(59);
		App.getInstance().showHelp(title, url);
		return true;
	}
}
