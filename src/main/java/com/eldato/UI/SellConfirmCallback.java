/*
 * Runs after the sell confirmation and sends the sale for the bag item at selectedIndex as it
 * stands when the callback fires. The result and text arguments are not read.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;

class SellConfirmCallback implements ActionCallback {
    final SellItemListener owner;

    SellConfirmCallback(SellItemListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int result, String text) {
        if (GameData.getInstance().teamRoles[CharacterMenu.selectedRoleIndex].getId() == GameData.getInstance().teamRoles[GameData.selfIndex].getId())
            ;
        this.owner.owner.sendSellGoods(this.owner.owner.bagItems[this.owner.owner.selectedIndex]);
    }
}
