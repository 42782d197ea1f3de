/*
 * Checks and clamps the typed amount whenever it changes, then moves the VIP list selection to
 * match. Non-digit text and non-positive values only raise an alert. A value outside
 * minAmount..maxAmount is rewritten to the nearest bound, with a message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

class ValidateInputListener implements TextChangeListener {
    ValidateInputListener(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public void onTextChanged(TextInput textinput) {
        String s = owner.amountInput.getText();
        if (!CommonUtil.isDigits(s)) {
            MessageBox.alert("", "", null);
        } else {
            // Ten or more digits can overflow an int, so such text is replaced by maxAmount before
            // GameUtil.toInt runs; nine digits always fit.
            if (s.length() > 9) {
                MessageBox.show("", "" + owner.maxAmount, null);
                owner.amountInput.setText("" + owner.maxAmount);
                s = owner.amountInput.getText();
            }
            int i = GameUtil.toInt(s);
            if (i > 0) {
                // With minAmount 10 and maxAmount 5000, for example, "3" becomes "10" and "9000"
                // becomes "5000", and i follows the new text.
                if (i < owner.minAmount) {
                    MessageBox.show("", "" + owner.minAmount, null);
                    owner.amountInput.setText("" + owner.minAmount);
                    i = owner.minAmount;
                }
                if (i > owner.maxAmount) {
                    MessageBox.show("", "" + owner.maxAmount, null);
                    owner.amountInput.setText("" + owner.maxAmount);
                    i = owner.maxAmount;
                }
                if (owner.vipList != null) {
                    VipItem selected = (VipItem) owner.vipList.getItem(owner.vipList.getSelected());
                    // A level's threshold is its vipRequirement minus rechargeRmb, divided by 10.
                    // For example, a requirement of 1000 with 200 already recharged gives 80, so
                    // an amount of 81 moves past the selected level.
                    if (selected != null && i > (RechargePanel.vipRequirement(selected.level) - GameData.getInstance().rechargeRmb) / 10) {
                        // move the selection to the highest level the amount reaches
                        for (int j = owner.vipList.getCount() - 1; j > owner.vipList.getSelected(); j--) {
                            VipItem candidate = (VipItem) owner.vipList.getItem(j);
                            if (i >= (RechargePanel.vipRequirement(candidate.level) - GameData.getInstance().rechargeRmb) / 10) {
                                owner.vipList.scrollTo(owner.listMetrics[2] * j);
                                owner.vipList.selected = (byte) j;
                                MessageBox.show("", "" + candidate.level, null);
                                break;
                            }
                        }
                    }
                }
                // Channel 1 gets an extra message for amounts above 500, but the amount is kept.
                if (owner.channel != null && owner.channel.channelId == 1 && i > 500) {
                    MessageBox.show("", "", null);
                }
            } else {
                MessageBox.alert("", "", null);
            }
        }
    }

    final RechargePanel owner;
}
