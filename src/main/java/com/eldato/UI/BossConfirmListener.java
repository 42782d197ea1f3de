package com.eldato.UI;

/**
 * The world boss screen's confirm button: after a battle's result (phase 4 or 5) it puts the
 * player back on the boss map; on the map's result panel it dismisses the panel (and leaves the
 * map for the type-three boss); on the ended panel (state 3) it leaves the map.
 */
class BossConfirmListener implements ClickListener {
   final BossMapScreen screen;

   BossConfirmListener(BossMapScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean onClick(Widget widget) {
      if (screen.state == 2 && (screen.phase == 4 || screen.phase == 5)) {
         screen.battleView = null;
         screen.onEnterStage();
      } else if (screen.state == 1) {
         screen.resultDismissed = true;
         if (BossMapScreen.bossType == BossMapScreen.bossTypeThree) {
            screen.sendLeaveBoss();
         }
      } else if (screen.state == 3) {
         screen.sendLeaveBoss();
      }
      return true;
   }
}
