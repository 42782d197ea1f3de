/*
 * OK callback for activating a meridian point: unless a request is already pending on the panel,
 * it logs the profession, meridian id and point index, then calls activateMeridian on the panel it
 * reaches through the click listener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

class MeridianActivateConfirm implements ActionCallback {
    final MeridianActivateClick outer;

    MeridianActivateConfirm(MeridianActivateClick parent) {
        this.outer = parent;
    }

    @Override
    public void onCallback(int action, String text) {
        // The requestPending check stops a second activation while one is still awaiting its
        // reply.
        if (!outer.outer.requestPending) {
            DebugLog.verbose("经脉", "职业编号：" + (int) GameData.getInstance().teamRoles[GameData.selfIndex].getProfession() + "经脉编号：" + outer.outer.meridians[outer.outer.currentIndex].getId() + "穴位编号：" + outer.outer.slotIndex);
            outer.outer.activateMeridian();
        }
    }
}
