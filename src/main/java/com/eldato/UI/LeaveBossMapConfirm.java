/*
 * Confirm callback for leaving the bossTypeThree map: it puts CityScene into wipe mode 0 and then
 * closes the map screen held by the owning listener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.CityScene;

class LeaveBossMapConfirm implements ActionCallback {
    final MapExitTouchListener outer;
    LeaveBossMapConfirm(MapExitTouchListener outer){ this.outer = outer; }

    @Override
    public void onCallback(int v, String s) {
        CityScene.getInstance()
                .enterWipeMode(0);
        outer.map.close();
    }
}
