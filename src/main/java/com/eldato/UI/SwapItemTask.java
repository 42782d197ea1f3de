/*
 * Runs on the GL thread after a 305 reply and exchanges a spirit between refineSpirits and the
 * current team, then clears editing and busy.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Spirit;

class SwapItemTask implements Runnable {
    final NetResponseHandler handler;

    SwapItemTask(NetResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            Spirit prev;
            // A cursor below teamStart means the selection is a refineSpirits entry, and it goes
            // into team slot slotIndex. If that slot was empty, the spirit leaves the list.
            // Otherwise it trades places with the occupant at the cursor's list index. The cursor
            // then moves to that team slot.
            if (handler.panel.cursor < handler.panel.teamStart) {
                if (handler.panel.currentTeam.spirits[handler.panel.slotIndex] == null) {
                    handler.panel.currentTeam.spirits[handler.panel.slotIndex] = handler.panel.selected;
                    RefinePanel.refineSpirits = Spirit.removeSpirit(RefinePanel.refineSpirits, handler.panel.selected);
                    handler.panel.selected = handler.panel.currentTeam.spirits[handler.panel.slotIndex];
                } else {
                    prev = handler.panel.currentTeam.spirits[handler.panel.slotIndex];
                    handler.panel.currentTeam.spirits[handler.panel.slotIndex] = handler.panel.selected;
                    RefinePanel.refineSpirits[handler.panel.cursor] = prev;
                }
                handler.panel.cursor = handler.panel.teamStart + handler.panel.slotIndex;
            } else {
                // Otherwise the selection is in the team. It trades places with
                // refineSpirits[refineIndex], and the incoming spirit becomes selected.
                handler.panel.currentTeam.spirits[handler.panel.cursor - handler.panel.teamStart] = RefinePanel.refineSpirits[handler.panel.refineIndex];
                RefinePanel.refineSpirits[handler.panel.refineIndex] = handler.panel.selected;
                handler.panel.selected = handler.panel.currentTeam.spirits[handler.panel.cursor - handler.panel.teamStart];
            }

            handler.panel.editing = false;
            handler.panel.busy = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
