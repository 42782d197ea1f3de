/*
 * Handles the reward button. When an award is available it asks for a log refresh unless a request
 * is pending; otherwise it shows the time left until the next award, if jjcTimer exists.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class RewardCheckListener implements ClickListener {
	final ArenaScreen screen;
	RewardCheckListener(final ArenaScreen screen) { this.screen = screen; }
	@Override
	public boolean onClick(Widget param) { if (GameData.getInstance().jjcAwardHave) {
              if (!screen.waitingForServer) {
                screen.requestLogRefresh();
              }
            } else if (GameData.getInstance().jjcTimer != null) {
              MessageBox.show(
                  "竞技场",
                  "距离下次领奖"
                      + GameData.getInstance().jjcTimer
                          .getFormattedTime(0),
                  null);
            }
            return (true); }
}
