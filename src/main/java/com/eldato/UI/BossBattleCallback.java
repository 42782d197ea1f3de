package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.BattleUnit;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

/**
 * Runs when a world-boss battle has played out: the boss loses the damage dealt (what its unit
 * lost in the fight), and the screen
 * shows the killing-blow panel (phase 4) when that emptied the boss, or the damage panel
 * (phase 5) otherwise.
 */
class BossBattleCallback implements ActionCallback {
   final BossMapScreen screen;

   BossBattleCallback(BossMapScreen screen) {
      this.screen = screen;
   }

   @Override
   public void onCallback(int id, String param) {
      DebugLog.verboseCall(BossMapScreen.logTag, "battleCallback", "id=" + id + ",damage=" + screen.lastDamage);
      GameData data = GameData.getInstance();
      // The damage is what the boss lost in the fight as it was played here from the server's
      // line-up and rolls (the server's reply gives none).
      for (int i = 0; screen.battleView != null && data.enemyBox != null && i < screen.battleView.allUnits.length; i++) {
         BattleUnit unit = screen.battleView.allUnits[i];
         if (unit.side == 1 && unit.unitType == 0) {
            screen.lastDamage = (int) Math.max(0L, data.enemyBox[0].hp - Math.max(0L, unit.getStat(BattleUnit.HP)));
         }
      }
      if (data.bossHpLeft > 0L) {
         data.bossHpLeft = Math.max(0L, data.bossHpLeft - screen.lastDamage);
      }
      data.myDamageRecord += screen.lastDamage;
      screen.phase = data.bossHpLeft <= 0L && screen.lastDamage > 0 ? (byte) 4 : (byte) 5;
      screen.canStart = true;
      screen.forceAllow = false;
   }
}
