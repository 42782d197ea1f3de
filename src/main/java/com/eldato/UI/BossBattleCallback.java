package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

/**
 * Runs when a world-boss battle has played out: the boss has lost the damage dealt (the server's
 * push 601, WorldBossSocketListener), and the screen shows the killing-blow panel (phase 4) when
 * that emptied the boss, or the damage panel (phase 5) otherwise.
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
      data.myDamageRecord += screen.lastDamage;
      screen.phase = data.bossHpLeft <= 0L && screen.lastDamage > 0 ? (byte) 4 : (byte) 5;
      screen.canStart = true;
      screen.forceAllow = false;
   }
}
