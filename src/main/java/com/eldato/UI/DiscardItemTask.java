/*
 * Runs on the GL thread after a successful 306 reply. It empties the team slot under the cursor
 * and appends the selected spirit to refineSpirits. The cursor and selection then move to that new
 * last entry, so the cursor now indexes refineSpirits.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Spirit;

class DiscardItemTask implements Runnable {
    final NetResponseHandler handler;

    DiscardItemTask(NetResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            handler.panel.editing = false;
            handler.panel.currentTeam.spirits[handler.panel.cursor - handler.panel.teamStart] = null;
            RefinePanel.refineSpirits = Spirit.appendSpirit(RefinePanel.refineSpirits, handler.panel.selected);
            handler.panel.cursor = RefinePanel.refineSpirits.length - 1;
            handler.panel.selected = RefinePanel.refineSpirits[handler.panel.cursor];
            handler.panel.busy = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
