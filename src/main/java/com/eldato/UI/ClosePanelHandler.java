/*
 * Click handler that clears the panel's infoShown flag, which the three OpenPanel handlers set
 * back to true.
 */
package com.eldato.UI;

class ClosePanelHandler implements ClickListener {
    final ShopPanel panel;

    ClosePanelHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        panel.infoShown = false;
        return true;
    }
}
