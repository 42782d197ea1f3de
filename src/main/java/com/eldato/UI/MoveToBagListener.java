/*
 * Moves the selected warehouse item into the bag through sendMoveItem once at least one bag slot
 * is free. The last two arguments are the reverse of MoveToWarehouseListener's.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;

class MoveToBagListener implements ClickListener {
    final BagUI owner;

    MoveToBagListener(BagUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (GameData.getInstance().getFreeBagSlots() > 0)
        {
            // Here selectedIndex indexes warehouseItems, not bagItems.
            if (this.owner.selectedIndex < this.owner.warehouseItems.length) {
                GameItem item = this.owner.warehouseItems[this.owner.selectedIndex];
                this.owner.sendMoveItem(item.getId(), 1, 0);
            }
        }
        else {
            MessageBox.showAlert("提示", "背包空间不足!", null);
        }
        return true;
    }
}
