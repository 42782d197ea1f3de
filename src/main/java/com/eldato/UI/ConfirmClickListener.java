/*
 * Confirm button handler for the result panel: it returns the contest view to its default mode,
 * clears its battle screen reference, resumes the city music on loop and reports the click as
 * handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

class ConfirmClickListener implements ClickListener {
    final BattleScreen2 owner;

    ConfirmClickListener(BattleScreen2 battleScreen2) {
        owner = battleScreen2;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.owner.state = owner.owner.defaultMode;
        owner.owner.battleScreen = null;
        App.getInstance().playSound(CityScene.getInstance().cityData.getMusic(), 100, true);
        return true;
    }
}
