package com.eldato.UI;

/**
 * Refreshes the seeds' qualities the free way (1801, refresh type 1).
 */
class RefreshListener2 implements ClickListener {
    final HerbGardenView owner;

    RefreshListener2(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (owner.selectedCrop != null) {
            owner.sendRefreshRequest(owner.selectedCrop.getId(), 1);
        }
        return true;
    }
}
