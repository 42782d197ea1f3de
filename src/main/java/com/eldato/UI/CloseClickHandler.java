/*
 * Click handler that closes the shared panel and reports the click as handled.
 */
package com.eldato.UI;

class CloseClickHandler implements ClickListener {
    final ShopPanel panel;

    CloseClickHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        panel.close();
        return true;
    }
}
