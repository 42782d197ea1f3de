/*
 * Runs when a boss fight's display finishes. It applies the fight's damage to the boss HP and
 * moves the page on according to the server result code kept in page.startX. Result 1 places the
 * player at a random point in the boss's winSteps area, recenters the view and sets uiState 4.
 * Result 2 replays the boss sound, may start an auto-fight countdown, and sets uiState 5.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.graphics.Graphics;

class BossFightResultListener implements ActionCallback {
  final FieldBossView page;

  BossFightResultListener(FieldBossView page) {
    this.page = page;
  }
  
  @Override
  public void onCallback(int code, String message) {
    page.battleEnded = false;
    // An excessHp of zero or less counts as unset, so it is refilled from bossInitHp before the
    // damage is taken off. For example, 0 with bossInitHp 1000 and lastDamage 300 leaves 700.
    if (FieldBossView.excessHp <= 0L)
      FieldBossView.excessHp = page.bossInitHp; 
    FieldBossView.excessHp -= page.lastDamage;
    if (FieldBossView.currentBoss.products != null && FieldBossView.currentBoss.products[0] != null)
      (FieldBossView.currentBoss.products[0]).hp -= page.lastDamage; 
    if (page.startX == 1) {
      // Drop the player at a random spot inside the boss area
      int i = CommonUtil.randomInt(FieldBossView.currentBoss.winSteps[0], FieldBossView.currentBoss.winSteps[0] + FieldBossView.currentBoss.winSteps[2]);
      // winSteps is read as a rectangle: [0] and [1] are the origin, [2] and [3] the extent. So y
      // is picked between winSteps[1] and winSteps[1] + winSteps[3], as x was above.
      int j = CommonUtil.randomInt(FieldBossView.currentBoss.winSteps[1], FieldBossView.currentBoss.winSteps[1] + FieldBossView.currentBoss.winSteps[3]);
      GameData.getInstance().teamRoles[GameData.selfIndex].posX = (short)i;
      GameData.getInstance().teamRoles[GameData.selfIndex].posY = (short)j;
      // The camera is recentered on the new position straight away, so the view follows the moved
      // player.
      CityScene.getInstance().centerView(GameData.getInstance().teamRoles[GameData.selfIndex].posX, GameData.getInstance().teamRoles[GameData.selfIndex].posY, Graphics.getWidth(), Graphics.getHeight());
      page.uiState = 4;
    } else if (page.startX == 2) {
      App.getInstance().playSound(FieldBossView.currentBoss.soundId, 100, true);
      // The auto-fight countdown starts only outside field mode, with the box checked and the boss
      // still above 0 HP. It runs tensMax seconds (tensMax * 1000 ms), then calls
      // BossFightTimeoutListener.
      if (!page.isFieldMode && page.autoFightBox.isChecked() && FieldBossView.currentBoss.products != null && (FieldBossView.currentBoss.products[0]).hp > 0L) {
        page.choiceBox = new Countdown(DialogManager.getInstance(), page.tensMax * 1000, new BossFightTimeoutListener(this));
        DialogManager.getInstance().add(page.choiceBox);
      } 
      page.uiState = 5;
    } 
  }
}
