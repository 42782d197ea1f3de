/*
 * Click handler that does nothing except report the click as handled by returning true.
 */
package com.eldato.UI;

class NoOpClickHandler implements ClickListener {
    final ShopPanel panel;

    NoOpClickHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        // No operation needed
        return true;
    }
}
