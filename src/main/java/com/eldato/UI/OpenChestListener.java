/*
 * Opens the selected bag item as a chest through sendOpenChest. The copy count is 1 unless a
 * detail panel exists to supply its own copy number.
 */
package com.eldato.UI;

class OpenChestListener implements ClickListener {
    final BagUI owner;

    OpenChestListener(BagUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        int i = 1;
        if (this.owner.detailPanel != null) {
            i = this.owner.detailPanel.getCopyNumber();
        }
        this.owner.sendOpenChest(1, 0, this.owner.bagItems[this.owner.selectedIndex].getId(), i);
        return true;
    }
}
