package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OpenShopListener implements ClickListener {
    final BagUI owner;

    OpenShopListener(BagUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        // Opens the game view using config entry 26 for both text and value.
        App.getInstance().showHelp(GameData.getInstance().getHelpTitle(26), GameData.getInstance().getHelpText(26));
        return true;
    }
}
