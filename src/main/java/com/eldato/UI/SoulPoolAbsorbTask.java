/*
 * Runs on the GL thread after a 1204 reply. Every spirit whose color is at or below colorThreshold
 * is absorbed, and its total growth is added to the experience pool. The others stay in spirits,
 * which becomes null if none remain. Afterwards the gain is shown and the selection is cleared.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Spirit;

class SoulPoolAbsorbTask implements Runnable {
    final NetResponseHandler handler;

    SoulPoolAbsorbTask(NetResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        int totalExp = 0;
        Spirit[] remaining = null;

        try {
            // For example, threshold 2 with colors 1, 3, 2 and growth 10, 20, 30 adds 40 and keeps
            // only the color-3 spirit.
            for (int i = 0; i < RefinePanel.spirits.length; ++i) {
                if (RefinePanel.spirits[i].getColor() <= handler.panel.colorThreshold) {
                    totalExp += RefinePanel.spirits[i].getTotalGrowth();
                } else {
                    remaining = Spirit.appendSpirit(remaining, RefinePanel.spirits[i]);
                }
            }

            GameData.getInstance().addExpPool(1204, 1, totalExp);
            handler.panel.goldText.setValue(GameData.getInstance().getCoin());
            MessageBox.showSimple("提示", "魄池经验提升" + totalExp + "点", null);
            RefinePanel.spirits = remaining;
            handler.panel.selected = null;
            handler.panel.selectedIndex = -1;
            handler.panel.pendingView = null;
            handler.panel.busy = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
