/*
 * Receives the end-of-battle result and moves the owner into a result phase. A result of 1 plays
 * the win sound and sets phase 4, which shows the win frame. Any other result plays the lose sound
 * and sets phase 5. A spectator always gets the lose sound and phase 5, whatever the result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

class BattleResultListener implements ActionCallback {
   final BattleScreen3 owner;

   BattleResultListener(BattleScreen3 owner) {
      this.owner = owner;
   }

   @Override
   public void onCallback(int result, String message) {
      DebugLog.print("战斗结束，结果为" + (result == 1?"胜利":"失败"));
      if(this.owner.spectator) {
         App.getInstance().playSound(GameData.soundLose, 100, false);
         this.owner.phase = 5;
      } else if(result == 1) {
         App.getInstance().playSound(GameData.soundWin, 100, false);
         this.owner.phase = 4;
      } else {
         App.getInstance().playSound(GameData.soundLose, 100, false);
         this.owner.phase = 5;
      }

   }
}
