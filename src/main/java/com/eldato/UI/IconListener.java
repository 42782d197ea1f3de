package com.eldato.UI;

/**
 * The way home from a friend's garden: the own garden is loaded again.
 */
class IconListener implements ClickListener {
    final HerbGardenView owner;

    IconListener(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.isVisiting = false;
        owner.visitingFriend = null;
        owner.requestReload();
        return true;
    }
}
