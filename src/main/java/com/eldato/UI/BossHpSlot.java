package com.eldato.UI;

/**
 * One floating damage number over the world boss: it rises by speed a frame from baseY, speeding
 * up by accel, until it passes minY, where BossMapScreen pins it and clears its value (a value of
 * 0 is not drawn).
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
   final BossMapScreen screen;

   BossHpSlot(BossMapScreen screen, int value) {
      this.screen = screen;
      this.value = value;
      this.posX = screen.columnXs[0];
      this.baseY = screen.rowYs[0];
      this.posY = 255;
      this.minY = 0;
      this.offsetY = 0;
      this.accel = 0;
      this.speed = value > 0 ? 5 : 0;
   }
}
