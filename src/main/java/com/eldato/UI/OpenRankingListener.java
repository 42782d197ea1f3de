package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OpenRankingListener implements ClickListener {
    final ActivityPanel2 panel;

    OpenRankingListener(ActivityPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        // Moves the map to the stored x and y of function 21.
        App.getInstance().getGameView().goTo(GameData.getInstance().getFunctionX(21), GameData.getInstance().getFunctionY(21));
        return true;
    }
}
