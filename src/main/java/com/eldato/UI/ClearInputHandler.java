/*
 * Click handler that empties the shared amount field and hides the exchange input, consuming the
 * click by returning true.
 */
package com.eldato.UI;

class ClearInputHandler implements ClickListener {
    final ShopPanel panel;

    ClearInputHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        panel.amountInput.setText("");
        panel.exchangeInputShown = false;
        return true;
    }
}
