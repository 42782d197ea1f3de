package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;

/**
 * One floating damage number over the world boss (one of nine: three rows of three). value is the
 * number (0 shows nothing); posY is its alpha, which BossMapScreen lowers by speed a frame until it
 * passes minY, where the number ends; offsetY is how far it has risen from baseY, growing by accel.
 * A number stands still (speed 0) until its countdown ends, then fades out fast.
 */
class BossHpSlot {
   public int posX;
   public int posY;
   public int baseY;
   public int minY;
   public int offsetY;
   public int speed;
   public int accel;
   public int value;
   Countdown timer;
   final BossMapScreen screen;

   BossHpSlot(BossMapScreen screen, int value) {
      this.screen = screen;
      this.value = value;
      this.posY = 255;
      this.minY = 0;
      this.offsetY = 0;
      this.speed = 0;
      this.accel = 1;
      start(1000L);
   }

   /**
    * Shows the number in slot index: row index / 3, at a random x within its column (columnXs
    * plus up to rowHeight), fully visible and still until a countdown of 500 to 1500 ms ends.
    */
   public void showAt(int index) {
      int column = index % 3;
      int row = Math.min(index / 3, screen.rowYs.length - 1);
      this.posX = CommonUtil.randomInt(screen.columnXs[column], screen.columnXs[column] + screen.rowHeight);
      this.baseY = screen.rowYs[row];
      this.posY = 255;
      this.offsetY = 0;
      this.speed = 0;
      this.accel = 1;
      start(CommonUtil.randomInt(500, 1500));
   }

   /** Any running countdown is dropped first, so a slot has at most one registered. */
   private void start(long delay) {
      if (this.timer != null) {
         DialogManager.getInstance().remove(this.timer);
      }
      this.timer = new Countdown(DialogManager.getInstance(), delay, new ActionCallback() {
         @Override
         public void onCallback(int code, String message) {
            speed = 100;
            DialogManager.getInstance().remove(timer);
            timer = null;
         }
      });
      DialogManager.getInstance().add(this.timer);
   }
}
