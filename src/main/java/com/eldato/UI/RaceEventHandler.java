package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.RaceListener;

/**
 * Listens to the race scene's track: when all six lanes have finished, it writes the finish
 * order (place to 0-based lane) that the ranking view reads.
 */
class RaceEventHandler implements RaceListener {
    final RaceScene owner;

    RaceEventHandler(RaceScene owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int id, String param) {
        if (owner.track == null) {
            return;
        }
        int[] order = new int[owner.track.lanes.length];
        for (int lane = 0; lane < owner.track.lanes.length; lane++) {
            // finishOrder is 1-based: the lane that finished first has 1.
            int place = owner.track.lanes[lane].finishOrder - 1;
            if (place >= 0 && place < order.length) {
                order[place] = lane;
            }
        }
        owner.finishOrder = order;
        DebugLog.print(RaceScene.logTag + "race finished, winner lane " + (order[0] + 1));
    }
}
