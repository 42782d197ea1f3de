/*
 * Touch handler for the max-amount button. It shows the button pressed while held and, on release,
 * fills the amount field with the largest amount the held items cover. It reads exchangeType and
 * exchangeRate from the shared panel, the same pair NumberInputListener uses to cap typed input.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;

class MaxAmountTouchHandler implements TouchListener {
    final ShopPanel panel;

    MaxAmountTouchHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        // Stays 0 unless an exchange type from 1 to 4 matches; a 0 here ends in the shortage tip.
        int maxAmount = 0;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            panel.maxAmountButton.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            panel.maxAmountButton.setPressed(false);
            if (panel.exchangeType == 1) {
                if (panel.exchangeRate != null && panel.exchangeRate.length > 0) {
                    // Integer division drops the remainder: 23 items at a rate of 5 gives 4.
                    maxAmount = GameData.getInstance().getItemCount(1) / panel.exchangeRate[1];
                }
            } else if (panel.exchangeType == 2) {
                if (panel.exchangeRate != null && panel.exchangeRate.length > 0) {
                    maxAmount = GameData.getInstance().getItemCount(2) / panel.exchangeRate[1];
                }
            } else if (panel.exchangeType == 3) {
                if (panel.exchangeRate != null && panel.exchangeRate.length > 0) {
                    maxAmount = GameData.getInstance().getItemCount(3) / panel.exchangeRate[1];
                }
            } else if (panel.exchangeType == 4) {
                if (panel.exchangeRate != null && panel.exchangeRate.length > 0) {
                    maxAmount = GameData.getInstance().getItemCount(4) / panel.exchangeRate[1];
                }
            }
            // A result of 0, from too few items or no matching type, shows a tip and leaves the
            // field as it was.
            if (maxAmount > 0) {
                panel.amountInput.setText("" + maxAmount);
            } else {
                MessageBox.showTip("提示", "数量不足！", null);
            }
        }
        return true;
    }
}
