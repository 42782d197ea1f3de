/*
 * Handles the action button for the selected bag item by branching on its type code. Equipment and
 * items that map to equipment open a PowerPanel list page, type 4 opens a detail page, type 9 asks
 * for confirmation before use, and type 5 opens as a gift after space and level checks. Each
 * branch reads BagUI's bagItems and selectedIndex and reports refusals through MessageBox alerts.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;

class BagItemActionListener implements ClickListener {
    final BagUI owner;

    BagItemActionListener(BagUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        // A null list or an index past the end does nothing, and the click is still consumed.
        if ((this.owner.bagItems != null) && (this.owner.selectedIndex < this.owner.bagItems.length)) {
            final GameItem item = this.owner.bagItems[this.owner.selectedIndex];
            if (item.getType() == 6) {
                // Type 6 items are cast to Equipment, and a negative forge level blocks forging;
                // otherwise the bag hides while the list page shows.
                if (((Equipment)item).getForgeLevel() < 0) {
                    MessageBox.showAlert("提示", "该装备不能再进行铸造", null);
                } else {
                    PowerPanel.getCurrent().openListPage((Equipment)item);
                    this.owner.setShown(false);
                }
            } else if (item.getType() == 1) {
                // No page opens when findBestEquipment returns null.
                Equipment equipment = GameData.getInstance().findBestEquipment(item);
                if (equipment != null) {
                    PowerPanel.getCurrent().openListPage(equipment);
                    this.owner.setShown(false);
                }
            } else if (item.getType() == 4) {
                // Type 4 opens a detail page without hiding the bag.
                PowerPanel.getCurrent().openDetailPage((Item)item);
            } else {
                if (item.getType() == 9) {
                    // The closing quote goes into label so that the count, shown only above one,
                    // follows the quoted name; a count of 3 gives the quoted name, then 3, then
                    // the unit character.
                    String label = item.getName() + "”";
                    if (((Item)item).getCount() > 1) {
                        label = label + item.getCount() + "个";
                    }
                    String message = "使用“" + label + "|  " + this.owner.getUseEffectText(item, 0) + "|" + "是否确定？";
                    MessageBox.showConfirm("使用", message, new UseItemCallback(this, item), null);
                } else if (item.getType() == 5) {
                    // Needs as many free slots as sumEffectValue reports; 2 free slots against a
                    // sum of 3 gives the space alert. The level is checked only after space.
                    if (GameData.getInstance().getFreeBagSlots() >= this.owner.sumEffectValue(item)) {
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < ((Item)item).getRequiredLevel()) {
                            MessageBox.showAlert("提示", "当前人物等级不足", null);
                        } else {
                            this.owner.sendOpenGift(item.getId());
                        }
                    } else {
                        MessageBox.showAlert("提示", "背包空间不足", null);
                    }
                }
            }
        }
        return true;
    }
}
