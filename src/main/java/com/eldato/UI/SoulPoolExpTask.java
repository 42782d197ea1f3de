/*
 * Runs on the GL thread after a 1203 reply. It adds the selected spirit's total growth to the
 * experience pool and removes the spirit from where it came from. The source is chosen in order.
 * State 1 means the spirits list, and a cursor at or past teamStart means a team slot. Any other
 * case means refineSpirits.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Spirit;

class SoulPoolExpTask implements Runnable {
    final NetResponseHandler handler;

    SoulPoolExpTask(NetResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            GameData.getInstance().addExpPool(1203, 1, handler.panel.selected.getTotalGrowth());
            handler.panel.goldText.setValue(GameData.getInstance().getCoin());
            MessageBox.show("提示", "魄池经验提升" + handler.panel.selected.getTotalGrowth() + "点", null, 12);

            if (handler.panel.state == 1) {
                RefinePanel.spirits = Spirit.removeSpirit(RefinePanel.spirits, handler.panel.selected);
                handler.panel.refreshList();
                handler.panel.pendingView = null;
            } else if (handler.panel.cursor - handler.panel.teamStart >= 0) {
                handler.panel.currentTeam.spirits[handler.panel.cursor - handler.panel.teamStart] = null;
                handler.panel.selected = null;
                handler.panel.cursor = -1;
            } else {
                // After removal the cursor is clamped into the shorter list. For example, removing
                // the last of 4 entries with cursor 3 leaves cursor 2. A null list clears the
                // selection.
                RefinePanel.refineSpirits = Spirit.removeSpirit(RefinePanel.refineSpirits, handler.panel.selected);
                if (RefinePanel.refineSpirits != null) {
                    if (handler.panel.cursor > RefinePanel.refineSpirits.length - 1) {
                        handler.panel.cursor = RefinePanel.refineSpirits.length - 1;
                    }
                    if (handler.panel.cursor < 0) {
                        handler.panel.cursor = 0;
                    }
                    handler.panel.selected = RefinePanel.refineSpirits[handler.panel.cursor];
                } else {
                    handler.panel.cursor = -1;
                    handler.panel.selected = null;
                }
            }

            // Refine is disabled only when there is a selection at or above Spirit.spiritCap; no
            // selection enables it.
            if (handler.panel.selected != null && handler.panel.selected.getStar() >= Spirit.spiritCap) {
                handler.panel.refineButton.setEnabled(false);
            } else {
                handler.panel.refineButton.setEnabled(true);
            }

            handler.panel.busy = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
