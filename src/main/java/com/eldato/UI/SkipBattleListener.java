/*
 * Skip button handler. If a battle exists, it forces the battle to end and passes the stored
 * result to the fight screen's current battle view through onCallback, which selects the win or
 * lose banner. In every case it then restarts the city music.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

class SkipBattleListener implements ClickListener {
    final FactionBattleView battleView;

    SkipBattleListener(FactionBattleView battleView) {
        this.battleView = battleView;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (this.battleView.battleView != null) {
            this.battleView.battleView.forceEnd();
            this.battleView.fightUi.battleView.onCallback(this.battleView.result, "");
        }

        App.getInstance().playSound(CityScene.getInstance().cityData.getMusic(), 100, true);
        return true;
    }
}
