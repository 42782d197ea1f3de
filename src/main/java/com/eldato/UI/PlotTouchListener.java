package com.eldato.UI;

import com.eldato.XianMo_OL.FarmPlot;
import com.eldato.XianMo_OL.GameData;

/**
 * The action icon over one plot: what it does follows the icon drawCropStatus gave it. A ripe
 * crop is harvested (own garden) or taken from (a friend's); a harvested one is dug up; a crop
 * needing care gets it (action 1 weeds, 2 water, 3 pests); on a friend's healthy crop, infusion
 * (action 4).
 */
class PlotTouchListener implements ClickListener {
    final HerbGardenView owner;
    final int index;

    PlotTouchListener(HerbGardenView owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (owner.farm == null || owner.farm.plots == null || owner.farm.plots[index] == null
                || owner.farm.plots[index].crop == null) {
            return true;
        }
        FarmPlot plot = owner.farm.plots[index];
        int plotId = plot.getPlotIndex();
        int friendId = owner.isVisiting && owner.visitingFriend != null ? owner.visitingFriend.getId()
                : GameData.getInstance().teamRoles[GameData.selfIndex].getId();
        owner.selectedFieldIndex = plotId;
        if (plot.crop.getStage() == 1) {
            if (owner.isVisiting) {
                owner.sendFieldActionRequest(friendId, plotId, 5);
            } else {
                owner.sendHarvestRequest(plotId);
            }
        } else if (plot.crop.getStage() == 2) {
            if (!owner.isVisiting) {
                owner.digTo(plotId);
            }
        } else if (plot.crop.getCareState() != 0) {
            owner.sendFieldActionRequest(friendId, plotId, plot.crop.getCareState());
        } else if (owner.isVisiting) {
            owner.sendFieldActionRequest(friendId, plotId, 4);
        }
        return true;
    }
}
