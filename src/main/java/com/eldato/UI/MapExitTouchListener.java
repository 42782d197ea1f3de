/*
 * On a touch-down, resets CityScene's status and asks for confirmation before leaving the boss
 * map. When bossType equals bossTypeThree, the confirm action is LeaveBossMapConfirm; otherwise it
 * is CancelBossMapLeave. Each is given this listener so it can reach map. Every event, down or
 * not, returns true.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;

class MapExitTouchListener implements TouchListener {
    final BossMapScreen map;
    MapExitTouchListener(BossMapScreen map){ this.map = map; }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            CityScene.getInstance().resetStatus();
            if (BossMapScreen.bossType == BossMapScreen.bossTypeThree) {
                MessageBox.showDialog("提示", "是否离开帮派BOSS地图？",
                        new LeaveBossMapConfirm(this), null);
            } else {
                MessageBox.showDialog("提示", "是否离开世界BOSS地图？",
                        new CancelBossMapLeave(this), null);
            }
        }
        return true;
    }
}
