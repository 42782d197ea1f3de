/*
 * A click listener that has its HerbGardenView send the friends refresh request and always reports
 * the click handled.
 */
package com.eldato.UI;

/**
 * Asks again which friends' gardens need something (1810).
 */
class RefreshFriendListener implements ClickListener {
    final HerbGardenView owner;

    RefreshFriendListener(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.sendRefreshFriendsRequest();
        return true;
    }
}
