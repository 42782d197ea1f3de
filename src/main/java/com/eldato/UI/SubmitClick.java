/*
 * Sends a payment from RechargePanel for the current payType. Type 2 pays the selected charge item
 * with its name and amount. Type 1 pays on the current channel after checking the inputs:
 * inputType 2 reads card number, password and face value, and inputType 1 reads the amount field.
 * A failed check shows an alert instead of paying.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

class SubmitClick implements ClickListener {
    SubmitClick(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (RechargePanel.payType == 2) {
            if (owner.chargeList != null) {
                ChargeItem item = (ChargeItem) owner.chargeList.getItem(owner.chargeList.getSelectedIndex());
                if (item != null) {
                    // type 0 stands for the current role's own charge type
                    if (item.type == 0) {
                        // The scan stops at the first item whose type is the role's chargeType; if
                        // none matches, item holds the last entry read.
                        for (int j = 0; j < owner.chargeList.getCount(); j = (byte) ++j) {
                            item = (ChargeItem) owner.chargeList.getItem(j);
                            if (item != null && item.type == GameData.getInstance().teamRoles[GameData.selfIndex].chargeType) {
                                break;
                            }
                        }
                    }
                    // The item's name fills both text arguments of pay, along with the account,
                    // the channel id and getChargeAmount for its type.
                    owner.pay(GameData.account, item.name, item.name, owner.channel.channelId, owner.getChargeAmount(item.type), RechargePanel.payType);
                }
            }
        } else if (RechargePanel.payType == 1 && owner.channel != null) {
            if (owner.channel.inputType == 2) {
                if (!CommonUtil.isDigits(owner.cardNumberInput.getText()))
                    MessageBox.alert("", "", null);
                else if (CommonUtil.hasNonLatin1(owner.cardPasswordInput.getText()))
                    MessageBox.alert("", "\u5bc6\u7801\u4e0d\u80fd\u6709\u4e2d\u6587", null);
                else {
                    // CardLoadListener fills this field from a face-value lookup; empty text stops
                    // the payment with an alert.
                    String s = owner.cardValueInput.getText();
                    if (CommonUtil.isEmpty(s)) {
                        MessageBox.alert("", "\u8bf7\u9009\u62e9\u5145\u503c\u5361\u9762\u503c", null);
                    } else {
                        int i = GameUtil.toInt(s);
                        // A face value that parses to 0 or less, such as "0", is dropped with no
                        // message.
                        if (i > 0) {
                            owner.pay(GameData.account, "", "", owner.channel.channelId, i, RechargePanel.payType);
                        }
                    }
                }
            } else if (owner.channel.inputType == 1) {
                String s1 = owner.amountInput.getText();
                // An empty amount field does nothing, and no alert is shown.
                if (!CommonUtil.isEmpty(s1)) {
                    if (!CommonUtil.isDigits(s1))
                        MessageBox.alert("", "", null);
                    else {
                        // For example, "50" pays 50 on the channel, while "0" reaches the alert
                        // below.
                        int j = GameUtil.toInt(s1);
                        if (j > 0) {
                            owner.pay(GameData.account, "", "", owner.channel.channelId, j, RechargePanel.payType);
                        } else {
                            MessageBox.alert("", "\u8bf7\u8f93\u5165\u5927\u4e8e0\u7684\u6570\u5b57", null);
                        }
                    }
                }
            }
        }
        return true;
    }

    final RechargePanel owner;
}
