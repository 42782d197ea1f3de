/*
 * Click listener that shows help entry 20 from GameData.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class RefreshButtonHandler
implements ClickListener
{
    final MountScreen screen;

    RefreshButtonHandler(MountScreen mountscreen)
    {
        screen = mountscreen;
    }

    @Override
    public boolean onClick(Widget widget)
    {
        // Both the title and the text come from GameData, so the help shown depends only on entry
        // 20, not on the screen.
        App.getInstance().showHelp(GameData.getInstance().getHelpTitle(20), GameData.getInstance().getHelpText(20));
        return true;
    }
}
