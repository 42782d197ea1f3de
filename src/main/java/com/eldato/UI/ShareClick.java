/*
 * Shares the help entry that fits the race scene's state through App.share: help 12 in the main
 * state, 13 in detail and 14 in result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ShareClick implements ClickListener {
    final RaceScene outer;

    ShareClick(RaceScene panel) {
        this.outer = panel;
    }

    @Override
    public boolean onClick(Widget button) {
        // For any other state the titles stay at these initial values, and share is still called
        // with them.
        String shareTitle = "";
        String shareContent = "";
        if (outer.sceneState == outer.stateMain) {
            shareTitle = GameData.getInstance().getHelpTitle(12);
            shareContent = GameData.getInstance().getHelpText(12);
        } else if (outer.sceneState == outer.stateDetail) {
            shareTitle = GameData.getInstance().getHelpTitle(13);
            shareContent = GameData.getInstance().getHelpText(13);
        } else if (outer.sceneState == outer.stateResult) {
            shareTitle = GameData.getInstance().getHelpTitle(14);
            shareContent = GameData.getInstance().getHelpText(14);
        }
        App.getInstance().share(shareTitle, shareContent);
        return true;
    }
}
