package com.eldato.UI;

/**
 * Refreshes the seeds' qualities for gold (1801, refresh type 2, 50 gold).
 */
class HhRefreshListener implements ClickListener {
    final HerbGardenView owner;

    HhRefreshListener(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (owner.selectedCrop != null) {
            owner.sendRefreshRequest(owner.selectedCrop.getId(), 2);
        }
        return true;
    }
}
