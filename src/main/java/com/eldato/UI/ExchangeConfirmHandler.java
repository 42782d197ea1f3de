/*
 * Confirms an exchange from the amount field. The typed amount and the panel's current exchange
 * type pick an item id and a cost, which are passed to the panel's exchange call.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.PartnerTable;

class ExchangeConfirmHandler implements ClickListener {
    final ShopPanel panel;

    ExchangeConfirmHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        String amountText = panel.amountInput.getText().toString();
        if (!CommonUtil.isEmpty(amountText)) {
            int amount = Integer.parseInt(amountText);
            // Types 1 to 4 each use the item id at the same index of PartnerTable.getItemIds() and
            // pass amount times four as the last argument, so an amount of 5 sends 20; any other
            // type sends nothing.
            if (panel.exchangeType == 1) {
                panel.exchange(PartnerTable.getItemIds()[1], amount, panel.exchangeType, amount * 4);
            } else if (panel.exchangeType == 2) {
                panel.exchange(PartnerTable.getItemIds()[2], amount, panel.exchangeType, amount * 4);
            } else if (panel.exchangeType == 3) {
                panel.exchange(PartnerTable.getItemIds()[3], amount, panel.exchangeType, amount * 4);
            } else if (panel.exchangeType == 4) {
                panel.exchange(PartnerTable.getItemIds()[4], amount, panel.exchangeType, amount * 4);
            }
        } else {
            MessageBox.showTip("提示", "请输入兑换数量！", null);
        }
        // The field is cleared and the input hidden on every path, including the empty-input tip.
        panel.amountInput.setText("");
        panel.exchangeInputShown = false;
        return true;
    }
}
