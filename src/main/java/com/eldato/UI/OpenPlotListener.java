package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.FarmPlot;

/**
 * The confirmation of opening a locked plot for gold: if its conditions are met, the opening is
 * asked for (1807).
 */
class OpenPlotListener implements ActionCallback {
    final HerbGardenView owner;
    final FarmPlot plot;

    OpenPlotListener(HerbGardenView owner, FarmPlot plot) {
        this.owner = owner;
        this.plot = plot;
    }

    @Override
    public void onCallback(int id, String param) {
        if (owner.checkOpenConditions(plot)) {
            owner.sendOpenPlotRequest(plot.getPlotIndex());
        }
    }
}
