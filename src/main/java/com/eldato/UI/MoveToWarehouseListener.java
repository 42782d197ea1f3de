/*
 * Mirrors MoveToBagListener: it needs a free storage slot, then sends the selected bag item with
 * arguments 0, 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;

class MoveToWarehouseListener implements ClickListener {
    final BagUI owner;

    MoveToWarehouseListener(BagUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (GameData.getInstance().getFreeStorageSlots() > 0) {
            // An index past the end of bagItems sends nothing and shows no alert.
            if (this.owner.selectedIndex < this.owner.bagItems.length) {
                GameItem item = this.owner.bagItems[this.owner.selectedIndex];
                this.owner.sendMoveItem(item.getId(), 0, 1);
            }
        } else {
            MessageBox.showAlert("提示", "仓库空间不足!", null);
        }
        return true;
    }
}
