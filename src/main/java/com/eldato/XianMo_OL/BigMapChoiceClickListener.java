/*
 * Handles a click on a big-map region entry. It sets the scene's route fields from the entry's
 * slot and starts a move task toward the CityScene singleton's current city. It then clears the
 * title sprite and view.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

class BigMapChoiceClickListener implements ClickListener {
    final BigMapChoiceItem owner;

    BigMapChoiceClickListener(BigMapChoiceItem owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.bigMap.routeRegion = owner.slot;
        int region = SubView.getRegionIndex(owner.bigMap.cityData.getId());
        
        // If the chosen region holds the current city, from and to become that city id; otherwise
        // both reset to 0.
        if (owner.bigMap.routeRegion == region) {
            owner.bigMap.routeFrom = owner.bigMap.cityData.getId();
            owner.bigMap.routeTo = owner.bigMap.cityData.getId();
            owner.bigMap.routeCurrent = owner.bigMap.cityData.getId();
        } else {
            owner.bigMap.routeFrom = 0;
            owner.bigMap.routeTo = 0;
            owner.bigMap.routeCurrent = owner.bigMap.cityData.getId();
        }

        owner.bigMap.beginTaskMove(CityScene.getInstance().cityData.getId(), null);
        CityScene.hasWipeList = false;
        owner.bigMap.titleSprite = null;
        owner.bigMap.titleView = null;
        
        return true;
    }
}
