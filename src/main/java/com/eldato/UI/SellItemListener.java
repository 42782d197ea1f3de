/*
 * Builds the sell confirmation for the selected bag item, with its name, stack count and total
 * price. It hands a SellConfirmCallback to MessageBox, which sends the sale.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;

class SellItemListener implements ClickListener {
    final BagUI owner;

    SellItemListener(BagUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if ((this.owner.bagItems != null) && (this.owner.selectedIndex < this.owner.bagItems.length)) {
            GameItem item = this.owner.bagItems[this.owner.selectedIndex];
            String label = item.getName() + "”";
            // Type 6 items never show a count, and other items show one only when their maximum
            // stack is above one.
            if (item.getType() != 6) {
                if (((Item)item).getMaxStack() > 1) {
                    label = label + item.getCount() + "个";
                }
            }
            // The total is unit price times count, so 20 per unit and 5 units shows 100.
            String message = "卖出“" + label + "将获得" + "| <img>/ui/menu_icon_yl.png</> " + this.owner.bagItems[this.owner.selectedIndex].getPrice() * this.owner.bagItems[this.owner.selectedIndex].getCount() + "|是否确定？";
            MessageBox.showConfirm("卖出", message, new SellConfirmCallback(this), null);
        }
        return true;
    }
}
