/*
 * Click handler for the battle skip button. When a battle exists, it force-ends it and passes the
 * screen's stored result to the owner's battle listener, which then selects the win or lose phase.
 * The click is consumed whether or not a battle exists.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class BattleExitListener implements ClickListener {
   final BattleScreen3 owner;

   BattleExitListener(BattleScreen3 owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      DebugLog.verbose("ChatRoomView", "battle ===========>" + String.valueOf(this.owner.battle) + " battle_result=>" + this.owner.screen.result);
      if(this.owner.battle != null) {
         DebugLog.verbose("ChatRoomView", "listener_battle ===========>" + this.owner.battleListener + "  battle_result=>" + this.owner.screen.result);
         this.owner.battle.forceEnd();
         this.owner.battleListener.onCallback(this.owner.screen.result, "");
      }

      return true;
   }
}
