/*
 * Validates text typed into the amount field and rewrites the field when the value is not
 * acceptable. It rejects non-digits and inputs longer than six characters. It then clamps the
 * number between 1 and the most the current items allow, using the same item count divided by
 * exchangeRate[1] rule as MaxAmountTouchHandler.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;

class NumberInputListener implements TextChangeListener {
    final ShopPanel panel;

    NumberInputListener(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onTextChanged(TextInput dialog) {
        String s = dialog.getText();
        // Empty text is left alone, so clearing the field raises no tip.
        if (!CommonUtil.isEmpty(s)) {
            if (!CommonUtil.isDigits(s)) {
                MessageBox.showTip("", "请输入纯数字", null);
                panel.amountInput.setText("");
            } else if (s.length() > 6) {
                MessageBox.showTip("", "超过了最大值", null);
                panel.amountInput.setText("");
            } else {
                int num = Integer.parseInt(s);
                // Stays 0 when no exchange type from 1 to 4 matches, so any positive entry is then
                // rewritten to 0.
                int maxAmount = 0;
                if (panel.exchangeType == 1) {
                    if (panel.exchangeRate != null && panel.exchangeRate.length > 0) {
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
                // Zero, such as 000, becomes 1. Above the limit, 12 with 23 items at rate 5
                // becomes 4. Values in range are kept as typed.
                if (num <= 0) {
                    panel.amountInput.setText("1");
                } else if (num > maxAmount) {
                    panel.amountInput.setText("" + maxAmount);
                }
            }
        }
    }
}
