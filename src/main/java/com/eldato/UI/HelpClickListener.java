package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

/**
 * The help button of a screen: shows the help entry kept under the screen's menu id; the bag's is
 * config entry 26, the race's 22 (its function id; the city opens it from menu 8's page).
 */
class HelpClickListener implements ClickListener {
    final Widget owner;

    HelpClickListener(Widget owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (this.owner instanceof BagUI) {
            // Opens the game view using config entry 26 for both text and value.
            App.getInstance().showHelp(GameData.getInstance().getHelpTitle(26), GameData.getInstance().getHelpText(26));
            return true;
        }
        int id = this.owner instanceof RaceScene ? 22 : PowerPanel.currentMenu;
        App.getInstance().showHelp(GameData.getInstance().getHelpTitle(id),
                GameData.getInstance().getHelpText(id));
        return true;
    }
}
