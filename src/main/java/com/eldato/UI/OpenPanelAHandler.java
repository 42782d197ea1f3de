/*
 * Click handler that sets the panel's infoShown flag, which ClosePanelHandler clears again.
 */
package com.eldato.UI;

class OpenPanelAHandler implements ClickListener {
    final ShopPanel panel;

    OpenPanelAHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        panel.infoShown = true;
        return true;
    }
}
