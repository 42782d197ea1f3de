/*
 * Click handler with an empty action that still returns true, so the click counts as handled.
 */
package com.eldato.UI;

class NoOpClickHandlerC implements ClickListener {
    final ShopPanel panel;

    NoOpClickHandlerC(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        // No operation needed
        return true;
    }
}
