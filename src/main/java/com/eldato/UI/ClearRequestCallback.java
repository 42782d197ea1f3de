package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Closes the guild boss end timer. bossInactive is set only when the current menu is not 47.
 */
final class ClearRequestCallback implements ActionCallback {
    @Override
    public void onCallback(int val, String strVal) {
        if (PowerPanel.currentMenu != 47) {
            BossMapScreen.bossInactive = true;
        }
        // Removal and clearing happen whatever the menu, so the field is always null afterwards.
        DialogManager.getInstance().removeDialog(
                BossMapScreen.thirdEndTimer);
        BossMapScreen.thirdEndTimer = null;
    }
}
