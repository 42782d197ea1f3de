/*
 * Touch handler for a FunctionItem's main button. It shows the pressed look while the finger is
 * down, and on release it opens the function and folds the menu panel. Every event is reported as
 * consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

class MenuItemTouchListener implements TouchListener {
    final FunctionItem menuItem;
    final PowerPanel panel;
    final int itemId;

    MenuItemTouchListener(FunctionItem functionItem, PowerPanel powerPanel, int i) {
        this.menuItem = functionItem;
        this.panel = powerPanel;
        this.itemId = i;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent motionEvent) {
        // Down or move shows the button and its frame. Up hides them, opens the
        // function and folds the panel.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            this.menuItem.mainWidget.setVisible(true);
            this.menuItem.hintWidget.setVisible(true);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.menuItem.mainWidget.setVisible(false);
            this.menuItem.hintWidget.setVisible(false);
            // In scene state 53, the id is passed to checkAccess with 53 instead of 0.
            if (CityScene.getInstance().state == 53) {
                CityScene.getInstance().checkAccess(this.itemId, 53);
            } else if (this.itemId == 77) {
                // Id 77 goes to the cross-server menu instead, and does nothing if that menu has
                // no instance.
                if (CrossServerMenu.getInstance() != null) {
                    // A negative crossServerActivity shows a message box; any other value opens
                    // the area picker.
                    if (GameData.getInstance().crossServerActivity < 0) {
                        MessageBox.show("提示", "暂无跨服活动!", null);
                    } else {
                        CrossServerMenu.getInstance().showAreaPicker = true;
                    }
                }
            } else {
                CityScene.getInstance().checkAccess(this.itemId, 0);
            }
            // The panel folds after every release, whichever branch ran.
            this.menuItem.panel.setModeFold();
        }
        return true;
    }
}
