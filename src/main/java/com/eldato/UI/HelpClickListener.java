package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

/**
 * The help button of a screen: shows the help entry kept under the screen's menu id (the bag is
 * menu 2).
 */
class HelpClickListener implements ClickListener {
    final Widget owner;

    HelpClickListener(Widget owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        int id = this.owner instanceof BagUI ? 2 : PowerPanel.currentMenu;
        App.getInstance().showHelp(GameData.getInstance().getHelpTitle(id),
                GameData.getInstance().getHelpText(id));
        return true;
    }
}
