/*
 * Confirm callback that makes the owning listener's map send its leave-boss request, ignoring both
 * arguments.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class CancelBossMapLeave implements ActionCallback {
    final MapExitTouchListener outer;
    CancelBossMapLeave(MapExitTouchListener outer){ this.outer = outer; }

    @Override
    public void onCallback(int v, String s) {
        outer.map.sendLeaveBoss();
    }
}
