/*
 * Callback that removes the static BossMapScreen.reviveTimer from DialogManager, then sets that
 * field to null; both arguments are ignored.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.BossMapScreen;
import com.eldato.UI.DialogManager;

public class ClearDialogListener implements ActionCallback {
    final GameData game;
    
    public ClearDialogListener(GameData game) {
        this.game = game;
    }
    
    @Override
    public void onCallback(int param1, String param2) {
        DialogManager.getInstance().remove(BossMapScreen.reviveTimer);
        BossMapScreen.reviveTimer = null;
    }
}
