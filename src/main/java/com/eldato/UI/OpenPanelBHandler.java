/*
 * Click handler that sets the panel's infoShown flag to true, the same as OpenPanelAHandler.
 */
package com.eldato.UI;

class OpenPanelBHandler implements ClickListener {
    final ShopPanel panel;

    OpenPanelBHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        panel.infoShown = true;
        return true;
    }
}
