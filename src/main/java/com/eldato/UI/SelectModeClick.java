/*
 * Opens payment page 2 for the selected charge item, with payType set to 2 first.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class SelectModeClick implements ClickListener {
    SelectModeClick(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (owner.chargeList != null) {
            ChargeItem item = (ChargeItem) owner.chargeList.getItem(owner.chargeList.getSelectedIndex());
            if (item != null) {
                RechargePanel.payType = 2;
                // A type-0 item stands for the player's own role: the list is scanned for the
                // first item whose type equals teamRoles[selfIndex].chargeType, and that item's
                // amount opens the page.
                if (item.type == 0) {
                    for (byte index = 0; index < owner.chargeList.getCount(); index++) {
                        ChargeItem candidate = (ChargeItem) owner.chargeList.getItem(index);
                        if (candidate != null && candidate.type == GameData.getInstance().teamRoles[GameData.selfIndex].chargeType) {
                            owner.openPayPage(RechargePanel.payType, owner.getChargeAmount(candidate.type));
                            break;
                        }
                    }

                } else {
                    owner.openPayPage(RechargePanel.payType, owner.getChargeAmount(item.type));
                }
                // Page 2 is set whenever an item is selected, even if the type-0 scan found no
                // match and openPayPage was never called.
                owner.page = 2;
            }
        }
        return true;
    }

    final RechargePanel owner;
}
