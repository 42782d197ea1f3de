/*
 * Handles the use button for the selected bag item. Type 11 opens a pet egg unless six pets are
 * already owned, type 3 closes the bag and opens CharacterMenu at the item's first attribute, and
 * other types do nothing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;

class BagItemUseListener implements ClickListener {
    final BagUI owner;

    BagItemUseListener(BagUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        int i;
        if ((this.owner.bagItems != null) && (this.owner.selectedIndex < this.owner.bagItems.length)) {
            GameItem item = this.owner.bagItems[this.owner.selectedIndex];
            if (item.getType() == 11) {
                // A null pets array counts as having room for another pet.
                if ((GameData.getInstance().pets != null) && (GameData.getInstance().pets.length >= 6))
                    MessageBox.showAlert("", "您已经拥有6个宠物了！", null);
                else
                    this.owner.sendOpenPetEgg(item.getId());
            }
            else if (item.getType() == 3) {
                // Only the first entry of the attribute array is used, as the index passed to
                // CharacterMenu.open.
                i = ((Item)this.owner.bagItems[this.owner.selectedIndex]).getAttributes()[0];
                this.owner.close();
                CharacterMenu.open(i);
            }
        }
        return true;
    }
}
