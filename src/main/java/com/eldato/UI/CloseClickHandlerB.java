/*
 * Click handler with the same behavior as CloseClickHandler: it closes the panel and consumes the
 * click.
 */
package com.eldato.UI;

class CloseClickHandlerB implements ClickListener {
    final ShopPanel panel;

    CloseClickHandlerB(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        panel.close();
        return true;
    }
}
