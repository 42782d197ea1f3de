package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

/**
 * The help of the activity window's page in view: the help entries of functions 39 (activity),
 * 40 (challenges) and 58 (achievements).
 */
class HelpListener implements ClickListener {
	final ActivityRewardWindow window;

	HelpListener(ActivityRewardWindow window) {
		this.window = window;
	}

	@Override
	public boolean onClick(Widget widget) {
		int id = window.stage == 3 ? 40 : window.stage == 4 ? 58 : 39;
		App.getInstance().showHelp(GameData.getInstance().getHelpTitle(id), GameData.getInstance().getHelpText(id));
		return true;
	}
}
