package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

class ConfirmBattleListener implements ClickListener {
    final FactionBattleView battleView;

    ConfirmBattleListener(FactionBattleView battleView) {
        this.battleView = battleView;
    }

    @Override
    public boolean onClick(Widget widget) {
        // Returns the fight UI to state 1 and drops the battle view, then restores the city music.
        this.battleView.fightUi.state = 1;
        this.battleView.fightUi.battleView = null;
        App.getInstance().playSound(CityScene.getInstance().cityData.getMusic(), 100, true);
        return true;
    }
}
