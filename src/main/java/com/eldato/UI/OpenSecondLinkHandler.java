/*
 * Same flow as the other help-link listener but for help entry 58: it fetches the title and text
 * from GameData, then calls App.showHelp.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OpenSecondLinkHandler implements ClickListener {
	final PetSkillPanel owner;

	OpenSecondLinkHandler(PetSkillPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget) {

		String title = GameData.getInstance().getHelpTitle(58);
		String url = GameData.getInstance().getHelpText(58);
		App.getInstance().showHelp(title, url);
		return true;
	}
}
