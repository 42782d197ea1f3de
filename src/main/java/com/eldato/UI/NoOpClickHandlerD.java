/*
 * Click handler that does nothing except report the click as handled by returning true.
 */
package com.eldato.UI;

class NoOpClickHandlerD implements ClickListener {
    final ShopPanel panel;

    NoOpClickHandlerD(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        // No operation needed
        return true;
    }
}
