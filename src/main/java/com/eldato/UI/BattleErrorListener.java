/*
 * Callback handed to the wait Countdown created after the start request. It shows the loading
 * indicator, removes that countdown from DialogManager and clears the screen's reference to it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class BattleErrorListener implements ActionCallback {
   final BattleScreen3 owner;

   BattleErrorListener(BattleScreen3 owner) {
      this.owner = owner;
   }

   @Override
   public void onCallback(int code, String message) {
      App.getInstance().getLoadingIndicator().show();
      DialogManager.getInstance().remove(this.owner.screen.waitCountdown);
      this.owner.screen.waitCountdown = null;
   }
}
