/*
 * Handles the arena's add-friend click for the selected opponent. It scans GameData's friends
 * array for that opponent's id and asks the screen to request the friendship only when the
 * opponent is not already a friend, has a positive id, and FlowerPhotoScreen reports room in the
 * list.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class AddFriendListener implements ClickListener {
	final ArenaScreen screen;
	AddFriendListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { boolean exist = false;
            // The null check sits in the loop condition, so a null friends array ends the scan at
            // once with exist still false, and null slots are skipped.
            for (int i = 0;
                GameData.getInstance().friends != null
                    && i < GameData.getInstance().friends.length; ++i) {
              if (GameData.getInstance().friends[i] != null
                  && GameData.getInstance().friends[i].getId() == screen.selectedOpponentId) {
                exist = true;
                break;
              }
            }
            // A known friend gets a timed notice, with 10 passed as its duration argument. An id
            // of 0 or less matches neither branch, so the click does nothing.
            if (exist) {
              MessageBox.showTimed("竞技场", "该玩家已是您的好友！", null, 10);
            } else if (screen.selectedOpponentId > 0) {
              if (FlowerPhotoScreen.isFriendListFull()) {
                MessageBox.show(
                    "提示", "您的好友数已达最大" + FlowerPhotoScreen.getMaxFriendCount(),
                    null);
              } else {
                screen.requestFriendWatch(screen.selectedOpponentId);
              }
            }
            return (true); }
}
