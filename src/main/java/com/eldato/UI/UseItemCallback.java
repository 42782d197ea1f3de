/*
 * Sends the use request once the confirmation is accepted, passing the item captured when the
 * dialog was built and that item's whole count.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameItem;

class UseItemCallback implements ActionCallback {
    final GameItem item;
    final BagItemActionListener owner;

    UseItemCallback(BagItemActionListener owner, GameItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onCallback(int result, String text) {
        this.owner.owner.sendUseSpecialItem(this.item.getId(), this.item.getCount());
    }
}
