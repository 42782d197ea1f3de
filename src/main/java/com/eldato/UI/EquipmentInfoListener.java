/*
 * Closes the bag and shows the selected item in CharacterMenu beside the equipment that
 * findBestEquipment returns for it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;

class EquipmentInfoListener implements ClickListener {
    final BagUI owner;

    EquipmentInfoListener(BagUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        // There is no null or range check here, and the selected bag item must be an Equipment.
        Equipment equipment = (Equipment)this.owner.bagItems[this.owner.selectedIndex];
        this.owner.close();
        CharacterMenu.showEquipment(equipment, GameData.getInstance().findBestEquipment(equipment));
        return true;
    }
}
