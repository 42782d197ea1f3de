/*
 * Animates one bracket line of CrossServerContestView and then the match button that line leads
 * to, advancing a fixed step on every draw call. In the first phase, the bar grows 2 wide per
 * frame to the effect image's width. In the second, it grows 2 high per frame up to limit, then
 * disables the match button and blanks its status. After that, the slot image is drawn over the
 * button while its values change. Finally, the selected image comes back, the button is enabled
 * again, the status text is written and the slot is dropped from the owner's activeEffectIds.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.XianMo_OL.CommonUtil;

import javax.microedition.khronos.opengles.GL10;

class SlotEffect
  extends Widget
{
  /**
   * Flag for the last phase, set only when the fading phase ends.
   */
  private boolean restoring;
  final CrossServerContestView owner;
  /**
   * Passed as drawScale in the two button phases: it grows by 0.02 while fading and shrinks back
   * to 1.0 while restoring.
   */
  private float scale = 1.0F;
  private float alpha = 1.0F;
  /**
   * Multiplies alpha only in the fading phase; the restoring phase ignores it.
   */
  private float zoom = 1.0F;
  /**
   * Values 1 to 12 choose the bar's direction and how the effect image is drawn. Any other value
   * draws nothing in the line phases, while the phase counters still advance.
   */
  private int slot;
  /**
   * 1-based index of the match button, also used as index - 1 into slotStatuses.
   */
  private int index;
  private String text;
  private boolean appearing;
  private boolean shown;
  private boolean fading;
  /**
   * Current bar width; progressY is the bar height.
   */
  private int progressX;
  private int progressY;
  private int[] position;
  /**
   * Target bar width, equal to the effect image's width.
   */
  private int width;
  /**
   * Target bar height for the second phase.
   */
  private int limit;
  
  /**
   * slot is 1-based, because linePositions is read at slot - 1 and slot 0 would throw. index is
   * also 1-based against slotStatuses. The bar's height starts at 5, not 0.
   */
  public SlotEffect(CrossServerContestView owner, Context context, int slot, int index, String text)
  {
    super(context);
    this.owner = owner;
    this.slot = slot;
    this.index = index;
    this.text = text;
    this.appearing = true;
    this.shown = false;
    this.fading = false;
    this.progressX = 0;
    this.progressY = 5;
    this.position = owner.linePositions[(slot - 1)];
    this.width = owner.effectImage.getWidth();
    // With an effect image 100 high, limit is 80 for slots 1 to 4 and 60 for the rest.
    if (slot <= 4) {
      this.limit = (owner.effectImage.getHeight() - 20);
    } else {
      this.limit = (owner.effectImage.getHeight() - 40);
    }
  }
  
  @Override
  public void draw(GL10 gl)
  {
    if (this.appearing)
    {
      if (this.progressX < this.width)
      {
        // The clamp makes odd widths end exactly: with a width of 101, the bar goes from 100 to
        // 102 and is set back to 101, after 51 frames.
        this.progressX += 2;
        if (this.progressX >= this.width)
        {
          this.progressX = this.width;
          this.appearing = false;
          this.shown = true;
        }
      }
      // Slots 1, 2 and 5 to 8 start the bar at x - width. Slots 3, 4 and 9 to 12 start it at x +
      // width - progressX, so its right end stays fixed while it grows leftward. Slots 3, 9 and 11
      // draw the effect image with plain draw; the others use drawRegion with per-slot arguments.
      if (this.slot == 1)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 2, this.position[0], this.position[1], 24, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 2)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 3, this.position[0], this.position[1], 40, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 3)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] + this.width - this.progressX, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.draw(gl, this.position[0], this.position[1], 20);
      }
      else if (this.slot == 4)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] + this.width - this.progressX, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 1, this.position[0], this.position[1], 36, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 5)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 2, this.position[0], this.position[1], 24, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 6)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 3, this.position[0], this.position[1], 40, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 7)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 2, this.position[0], this.position[1], 24, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 8)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 3, this.position[0], this.position[1], 40, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 9)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] + this.width - this.progressX, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.draw(gl, this.position[0], this.position[1], 20);
      }
      else if (this.slot == 10)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] + this.width - this.progressX, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 1, this.position[0], this.position[1], 36, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 11)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] + this.width - this.progressX, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.draw(gl, this.position[0], this.position[1], 20);
      }
      else if (this.slot == 12)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] + this.width - this.progressX, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 1, this.position[0], this.position[1], 36, 255, 1.0D, 1.0D);
      }
      Graphics.getBatch(gl).end(gl);
    }
    // Runs in the same frame the first phase finishes, because shown is set just above. It stays
    // true through fading and restoring, so the bar keeps being drawn until restoring ends.
    if (this.shown)
    {
      // When the height reaches limit, the button is disabled and its status blanked until the
      // restoring phase writes text back.
      if (this.progressY < this.limit)
      {
        this.progressY += 2;
        if (this.progressY >= this.limit)
        {
          this.progressY = this.limit;
          this.fading = true;
          this.owner.getMatchButton(this.index).setEnabled(false);
          CrossServerContestView.slotStatuses[this.owner.curArea][(this.index - 1)] = "";
        }
      }
      if (this.slot == 1)
      {
        // Slots 1, 2 and 5 to 8 sit 5 pixels right of where they were in the first phase. Slots 3,
        // 4 and 9 to 12 start at x, which equals their final first-phase x because progressX now
        // equals width.
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width + 5, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 2, this.position[0], this.position[1], 24, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 2)
      {
        // Even slots start the bar at y - progressY, so its far edge stays at the anchor's y while
        // the height grows; odd slots keep y fixed.
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width + 5, this.position[1] - this.progressY, this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 3, this.position[0], this.position[1], 40, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 3)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0], this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.draw(gl, this.position[0], this.position[1], 20);
      }
      else if (this.slot == 4)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0], this.position[1] - this.progressY, this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 1, this.position[0], this.position[1], 36, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 5)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width + 5, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 2, this.position[0], this.position[1], 24, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 6)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width + 5, this.position[1] - this.progressY, this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 3, this.position[0], this.position[1], 40, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 7)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width + 5, this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 2, this.position[0], this.position[1], 24, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 8)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0] - this.width + 5, this.position[1] - this.progressY, this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 3, this.position[0], this.position[1], 40, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 9)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0], this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.draw(gl, this.position[0], this.position[1], 20);
      }
      else if (this.slot == 10)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0], this.position[1] - this.progressY, this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 1, this.position[0], this.position[1], 36, 255, 1.0D, 1.0D);
      }
      else if (this.slot == 11)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0], this.position[1], this.progressX, this.progressY);
        this.owner.effectImage.draw(gl, this.position[0], this.position[1], 20);
      }
      else if (this.slot == 12)
      {
        Graphics.getBatch(gl).drawProgress(gl, this.position[0], this.position[1] - this.progressY, this.progressX, this.progressY);
        this.owner.effectImage.drawRegion(gl, 0, 0, this.owner.effectImage.getWidth(), this.owner.effectImage.getHeight(), 1, this.position[0], this.position[1], 36, 255, 1.0D, 1.0D);
      }
      Graphics.getBatch(gl).end(gl);
    }
    if (this.fading)
    {
      // Each frame alpha drops by 0.1, while zoom rises by 0.1 and scale by 0.02, until alpha
      // reaches 0.1.
      if (this.alpha >= 0.1D)
      {
        this.alpha = ((float)(this.alpha - 0.1D));
        this.zoom = ((float)(this.zoom + 0.1D));
        this.scale = ((float)(this.scale + 0.02D));
        // Switching to restoring here still lets this frame draw the slot image once more.
        if (this.alpha <= 0.1D)
        {
          this.alpha = 0.1F;
          this.zoom = 2.0F;
          this.scale = 1.2F;
          this.fading = false;
          this.restoring = true;
        }
      }
      Image image = this.owner.slotImage;
      int imageWidth = this.owner.slotImage.getWidth();
      int imageHeight = this.owner.slotImage.getHeight();
      // The slot image is drawn at the button's position plus half the image's size on each axis.
      int buttonX = this.owner.getMatchButton(this.index).getX();
      int halfWidth = this.owner.slotImage.getWidth() / 2;
      int buttonY = this.owner.getMatchButton(this.index).getY();
      int halfHeight = this.owner.slotImage.getHeight() / 2;
      float drawScale = this.scale;
      // alpha times zoom runs 1, 0.99, 0.96, 0.91 over the first frames, because one factor falls
      // as the other rises.
      double drawAlpha = this.alpha * this.zoom;
      image.drawRegion(gl, 0, 0, imageWidth, imageHeight, 0, buttonX + halfWidth, buttonY + halfHeight, 3, 255, drawScale, drawAlpha);
    }
    if (this.restoring)
    {
      // From 0.1, alpha climbs by 0.1 per frame while scale falls by 0.02 from 1.2, so this phase
      // takes about nine frames.
      if (this.alpha < 1.0F)
      {
        this.alpha = ((float)(this.alpha + 0.1D));
        this.scale = ((float)(this.scale - 0.02D));
        // Once finished, all four phase flags are false and later draw calls do nothing.
        if (this.alpha >= 1.0F)
        {
          this.alpha = 1.0F;
          this.scale = 1.0F;
          this.restoring = false;
          this.shown = false;
          this.owner.getMatchButton(this.index).setEnabled(true);
          this.owner.getMatchButton(this.index).setImage(this.owner.slotSelectedImage);
          CrossServerContestView.slotStatuses[this.owner.curArea][(this.index - 1)] = text;
          this.owner.markGuessSlot(this.slot);
          // Buttons 9 and 10 both mark status 12 as "可竞猜", and buttons 11 and 12 both mark status
          // 13.
          if ((this.index == 9) || (this.index == 10)) {
            CrossServerContestView.slotStatuses[this.owner.curArea][12] = "可竞猜";
          } else if ((this.index == 11) || (this.index == 12)) {
            CrossServerContestView.slotStatuses[this.owner.curArea][13] = "可竞猜";
          }
          this.owner.activeEffectIds = CommonUtil.removeValue(this.owner.activeEffectIds, this.slot);
        }
      }
      Image image = this.owner.slotSelectedImage;
      int imageWidth = this.owner.slotSelectedImage.getWidth();
      int imageHeight = this.owner.slotSelectedImage.getHeight();
      int buttonX = this.owner.getMatchButton(this.index).getX();
      int halfWidth = this.owner.slotSelectedImage.getWidth() / 2;
      int buttonY = this.owner.getMatchButton(this.index).getY();
      int halfHeight = this.owner.slotSelectedImage.getHeight() / 2;
      float drawScale = this.scale;
      // Here drawAlpha is alpha alone; zoom is not applied in this phase.
      double drawAlpha = this.alpha;
      image.drawRegion(gl, 0, 0, imageWidth, imageHeight, 0, buttonX + halfWidth, buttonY + halfHeight, 3, 255, drawScale, drawAlpha);
    }
  }
  
  @Override
  public void recycle() {}
  
  @Override
  public void close() {}
}
