/*
 * On each finger press on its widget, sends the game view to the map position GameData holds for
 * function 60; every touch action, not only presses, is reported as consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class MapEntryTouchListener implements TouchListener {

    final CrossServerContestView owner;

    MapEntryTouchListener(final CrossServerContestView param0) {
        this.owner = param0;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            App.getInstance().getGameView().goTo(GameData.getInstance().getFunctionX(60),
                    GameData.getInstance().getFunctionY(60));
        }

        return true;
    }

}
