/*
 * Runs when BossSpawnTimer's first one-second countdown ends. It sets progress to 100 and removes
 * and clears that countdown.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class BossSpawnTimerListener implements ActionCallback {
  final BossSpawnTimer owner;

  final FieldBossView page;
  
  BossSpawnTimerListener(BossSpawnTimer bossSpawnTimer, FieldBossView fieldBossView) {
    owner = bossSpawnTimer;
    page = fieldBossView;
  }
  
  @Override
  public void onCallback(int code, String message) {
    owner.progress = 100;
    DialogManager.getInstance().remove(owner.timer);
    owner.timer = null;
  }
}
