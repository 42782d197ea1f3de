/*
 * Runs when the auto-fight countdown expires. It calls the page's onBattleEnd, then removes that
 * countdown from DialogManager and clears choiceBox.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class BossFightTimeoutListener implements ActionCallback {
  final BossFightResultListener parent;

  BossFightTimeoutListener(BossFightResultListener bossFightResultListener) {
    parent = bossFightResultListener;
  }
  
  @Override
  public void onCallback(int code, String message) {
    parent.page.onBattleEnd();
    DialogManager.getInstance().remove(parent.page.choiceBox);
    parent.page.choiceBox = null;
  }
}
