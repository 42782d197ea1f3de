/*
 * Click handler that takes no action and only consumes the click by returning true.
 */
package com.eldato.UI;

class NoOpClickHandlerB implements ClickListener {
    final ShopPanel panel;

    NoOpClickHandlerB(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        // No operation needed
        return true;
    }
}
