/*
 * Runs on the GL thread after a successful 1202 reply. It frees the selected spirit's team slot
 * when the spirit came from a team, then moves the spirit from spirits into refineSpirits. It then
 * rebuilds the list and the save button, and clears busy even when a step throws.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Spirit;

class ApplyItemTask implements Runnable {
    final NetResponseHandler handler;

    ApplyItemTask(NetResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            if (handler.panel.fromTeam) {
                RefinePanel.releaseSlot(handler.panel, handler.panel.selected.getSlot());
            }

            RefinePanel.refineSpirits = Spirit.appendSpirit(RefinePanel.refineSpirits, handler.panel.selected);
            RefinePanel.spirits = Spirit.removeSpirit(RefinePanel.spirits, handler.panel.selected);

            handler.panel.refreshList();
            handler.panel.saveButton = handler.panel.createSaveButton();

            if (!handler.panel.fromTeam) {
                handler.panel.pendingView = null;
            }

            handler.panel.busy = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.panel.busy = false;
        }
    }
}
