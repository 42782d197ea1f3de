/*
 * Skip button handler: when a battle exists, it force-ends it and passes the stored server result
 * code to the contest view's battle screen callback. The city music then resumes on loop in either
 * case, and the click is always reported as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

class SkipClickListener implements ClickListener {
    final BattleScreen2 owner;

    SkipClickListener(BattleScreen2 battleScreen2) {
        owner = battleScreen2;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (owner.battleField != null) {
            owner.battleField.forceEnd();
            owner.owner.battleScreen.onCallback(owner.result, "");
        }
        App.getInstance().playSound(CityScene.getInstance().cityData.getMusic(), 100, true);
        return true;
    }
}
