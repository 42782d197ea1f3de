/*
 * Acts only on ACTION_DOWN. On page 2 with payType 1 it sets inputActive, and on page 2 with any
 * other payType it does nothing. On any other page it shows help entry 53. Every event, including
 * moves and releases, returns true.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class TouchListener2 implements TouchListener {
    TouchListener2(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent motionevent) {
        if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
            if (owner.page == 2) {
                if (RechargePanel.payType == 1)
                    owner.inputActive = true;
            } else {
                App.getInstance().showHelp(GameData.getInstance().getHelpTitle(53), GameData.getInstance().getHelpText(53));
            }
        return true;
    }

    final RechargePanel owner;
}
