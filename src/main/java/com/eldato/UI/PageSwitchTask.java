/*
 * Runs on the GL thread after a page scroll ends and points the panel at the team for the new
 * pageIndex. When the cursor is in the team range, it keeps the same slot position, or falls back
 * to the first occupied slot if that slot is empty. Refine is then enabled only below
 * Spirit.spiritCap. refreshTeam runs in every case.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Spirit;

class PageSwitchTask implements Runnable {
    final ScrollPageView pageView;

    PageSwitchTask(ScrollPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void run() {
        try {
            pageView.panel.currentTeam = GameData.getInstance().teamRoles[pageView.panel.pageIndex];
            // A negative cursor - teamStart means the cursor is on the refine list, so the
            // selection is left as it is.
            if (pageView.panel.cursor - pageView.panel.teamStart >= 0) {
                pageView.panel.selected = pageView.panel.currentTeam.spirits[pageView.panel.cursor - pageView.panel.teamStart];
                if (pageView.panel.selected == null) {
                    for (int i = 0; i < pageView.panel.currentTeam.spirits.length; ++i) {
                        if (pageView.panel.currentTeam.spirits[i] != null) {
                            pageView.panel.cursor = pageView.panel.teamStart + i;
                            pageView.panel.selected = pageView.panel.currentTeam.spirits[i];
                            break;
                        }
                    }
                }
                if (pageView.panel.selected != null) {
                    if (pageView.panel.selected.getStar() >= Spirit.spiritCap) {
                        pageView.panel.refineButton.setEnabled(false);
                    } else {
                        pageView.panel.refineButton.setEnabled(true);
                    }
                }
            }
            RefinePanel.refreshTeam(pageView.panel, pageView.panel.pageIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
