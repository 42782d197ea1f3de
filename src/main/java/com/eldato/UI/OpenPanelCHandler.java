/*
 * Click handler that sets infoShown on the panel; ClosePanelHandler is the one that resets it.
 */
package com.eldato.UI;

class OpenPanelCHandler implements ClickListener {
    final ShopPanel panel;

    OpenPanelCHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        panel.infoShown = true;
        return true;
    }
}
