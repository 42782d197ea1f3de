/*
 * Touch listener for the faction panel's help view: on each finger lift it looks up help entry
 * 57's title and text in GameData and shows them, and it reports every touch as handled.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OwnerTouchListener implements TouchListener {

    final FactionPanel owner;

    OwnerTouchListener(FactionPanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget item, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            String title = GameData.getInstance().getHelpTitle(57);
            String text = GameData.getInstance().getHelpText(57);
            App.getInstance().showHelp(title, text);
        }
        return true;
    }
}
