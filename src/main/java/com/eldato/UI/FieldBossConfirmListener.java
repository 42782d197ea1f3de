package com.eldato.UI;

/**
 * The field boss view's confirm button: after a battle's result (uiState 4 or 5, once its
 * countdown has ended) it puts the player back on the field; when the boss is over or the player
 * is leaving (state 2 or the closing notice, state 4) it leaves the boss map.
 */
class FieldBossConfirmListener implements ClickListener {
   final FieldBossView page;

   FieldBossConfirmListener(FieldBossView page) {
      this.page = page;
   }

   @Override
   public boolean onClick(Widget widget) {
      if (page.state == 3 && (page.uiState == 4 || page.uiState == 5)) {
         if (page.reviveCountdown == null) {
            page.battle = null;
            page.onBattleEnd();
         }
      } else if (FieldBossView.currentBoss != null) {
         page.sendLeaveField(FieldBossView.currentBoss.id);
      } else {
         page.close();
      }
      return true;
   }
}
