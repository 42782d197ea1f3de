/*
 * On any callback, ignoring its arguments, sets the owning task's panel load state to 2 and
 * reloads that panel.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ReloadCallback4 implements ActionCallback {

    final BattleTimerTask owner;

    ReloadCallback4(BattleTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int state, String buffer) {
        owner.panel.loadState = 2;
        owner.panel.reload();
    }
}
