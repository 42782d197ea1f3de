package com.eldato.UI;

/**
 * The herb garden's back button: from a friend's garden it leads home, from the own garden it
 * closes the view.
 */
class GardenBackListener implements ClickListener {
    final HerbGardenView owner;

    GardenBackListener(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (owner.isVisiting) {
            owner.isVisiting = false;
            owner.visitingFriend = null;
            owner.requestReload();
        } else {
            owner.close();
        }
        return true;
    }
}
