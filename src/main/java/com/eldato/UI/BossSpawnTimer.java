/*
 * Holds the animation state of one boss spawn effect (alpha, frame, step, progress and a position)
 * along with the Countdown that ends it. The constructor starts a one-second countdown. respawn
 * picks a new position for a slot, resets the animation fields and replaces any running countdown
 * with one of 500 to 1500 ms. Each countdown is added to DialogManager, and its listener sets
 * progress to 100 and removes it, so timer is null once it has fired.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;

class BossSpawnTimer {
  public int alpha;
  
  public int frame;
  
  public int offsetX;
  
  public int progress;
  
  public int slot;
  
  public int step;
  
  Countdown timer;
  
  public int x;
  
  public int y;
  
  final FieldBossView page;
  
  public BossSpawnTimer(FieldBossView fieldBossView, int slot) {
    page = fieldBossView;
    this.alpha = 255;
    this.offsetX = 0;
    this.progress = 0;
    this.x = 0;
    this.y = 0;
    this.frame = 0;
    this.step = 1;
    this.slot = slot;
    this.timer = new Countdown(DialogManager.getInstance(), 1000L, new BossSpawnTimerListener(this, fieldBossView));
    DialogManager.getInstance().add(this.timer);
  }
  
  // Slots 0-2, 3-5 and 6+ map to the three rows of bars
  private void highlightSlot(int index) {
    // Only the non-null bar whose index equals the argument sets x and y. x is random between that
    // column's hpBarWidths entry and that value plus rowHeight. If the index is out of range or
    // its bar is null, x and y keep their old values.
    for (int b = 0; FieldBossView.bossHpBars != null && b < FieldBossView.bossHpBars.length; b++) {
      if (FieldBossView.bossHpBars[b] != null && b == index) {
        if (b < 3) {
          this.x = CommonUtil.randomInt(page.hpBarWidths[b], page.hpBarWidths[b] + page.rowHeight);
          this.y = page.hpBarHeights[0];
        } else if (b < 6) {
          this.x = CommonUtil.randomInt(page.hpBarWidths[b - 3], page.hpBarWidths[b - 3] + page.rowHeight);
          this.y = page.hpBarHeights[1];
        } else {
          this.x = CommonUtil.randomInt(page.hpBarWidths[b - 6], page.hpBarWidths[b - 6] + page.rowHeight);
          this.y = page.hpBarHeights[2];
        } 
      } 
    } 
  }
  
  public void respawn(int index) {
    highlightSlot(index);
    this.alpha = 255;
    this.offsetX = 0;
    this.progress = 0;
    this.frame = 0;
    this.step = 1;
    // The old countdown is removed first, so each timer drives at most one countdown.
    if (this.timer != null) {
      DialogManager.getInstance().remove(this.timer);
      this.timer = null;
    } 
    // The new delay is random, between 500 and 1500 ms.
    int delay = CommonUtil.randomInt(500, 1500);
    this.timer = new Countdown(DialogManager.getInstance(), delay, new BossSpawnResetListener(this));
    DialogManager.getInstance().add(this.timer);
  }
}
