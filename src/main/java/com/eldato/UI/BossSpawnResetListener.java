/*
 * Runs when a respawn delay ends. It sets the owning BossSpawnTimer's progress to 100, then
 * removes and clears its countdown.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class BossSpawnResetListener implements ActionCallback {
  final BossSpawnTimer owner;

  
  BossSpawnResetListener(BossSpawnTimer bossSpawnTimer) {
    owner = bossSpawnTimer;
  }
  
  @Override
  public void onCallback(int code, String message) {
    owner.progress = 100;
    DialogManager.getInstance().remove(owner.timer);
    owner.timer = null;
  }
}
