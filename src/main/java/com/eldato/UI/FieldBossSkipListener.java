package com.eldato.UI;

/**
 * The field boss view's skip button: ends the battle at once and shows its result, as the battle's
 * own end would.
 */
class FieldBossSkipListener implements ClickListener {
   final FieldBossView page;

   FieldBossSkipListener(FieldBossView page) {
      this.page = page;
   }

   @Override
   public boolean onClick(Widget widget) {
      if (page.battle != null) {
         page.battle.forceEnd();
         page.battleListener.onCallback(0, "");
      }
      return true;
   }
}
