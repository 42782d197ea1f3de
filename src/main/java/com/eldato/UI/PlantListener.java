/*
 * Sends the plant request for the selected plot with the selected crop's id; nothing is sent until
 * a crop is chosen, yet the click is consumed either way.
 */
package com.eldato.UI;

/**
 * Plants the chosen seed on the chosen plot (1802).
 */
class PlantListener implements ClickListener {
    final HerbGardenView owner;

    PlantListener(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (owner.selectedCrop != null) {
            owner.sendPlantRequest(owner.selectedFieldIndex, owner.selectedCrop.getId());
        }
        return true;
    }
}
