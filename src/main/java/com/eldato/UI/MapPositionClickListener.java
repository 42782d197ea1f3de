/*
 * Starts pathfinding toward a map position picked from a positions table. It builds a probe Item
 * from the row's first column to learn which copy map holds it. It shows an alert instead when
 * that map is closed or the player is already inside an instance.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.Item;

class MapPositionClickListener implements ClickListener {
    final int index;
    final int[][] positions;
    final BagUI owner;

    MapPositionClickListener(BagUI owner, int[][] positions, int index) {
        this.owner = owner;
        this.positions = positions;
        this.index = index;
    }

    @Override
    public boolean onClick(Widget widget) {
        // Runs only when no active detail panel is showing, and either the selected item has type
        // 5 or 9 or the scene state is not 67.
        if (((this.owner.detailPanel == null) || (!this.owner.detailPanel.isShown()) || (this.owner.detailPanel.isClosing()) || (!this.owner.detailPanel.isActive())) && ((this.owner.bagItems[this.owner.selectedIndex].getType() == 5) || (this.owner.bagItems[this.owner.selectedIndex].getType() == 9) || (CityScene.getInstance().state != 67))) {
            if (!CityScene.getInstance().bgShown) {
                // Only column 0 of the chosen row is used.
                Item item = new Item(2, this.positions[this.index][0], 1);
                CopyMap copyMap = new CopyMap(item.getMapId());
                if (copyMap.isOpen()) {
                    CityScene.getInstance().findPathByItem(item);
                }
                else
                    MessageBox.showAlert("提示", "掉落该材料的副本<0xff9afc00>" + copyMap.getName() + "</>尚未开启！", null);
            } else {
                MessageBox.showAlert("提示", "正在副本中，不能寻路", null);
            }

        }

        return true;
    }
}
