/*
 * Draws one draggable hero card on the formation screen and handles the drag-and-drop that moves a
 * hero into a formation slot. Each draw records the card's screen position in the owner's
 * cardPositions, and onTouch hit-tests against those positions. Down picks the card under the
 * finger. Move starts the drag image, unless that hero is already in the selected formation. Up
 * finds the drop bar under the finger and asks FormationView to replace the hero there. The drag
 * state lives in owner fields (dragIndex, dragging, dragActive, dragCard, touchX, touchY), so
 * cards with the same owner share one drag.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

// 这是拖拽
final class HeroCardView extends Widget {
  public HeroCardView(FormationView owner2, Context context,
      AttributeNames hero, int index) {
    super(context);
    this.owner = owner2;
    this.hero = hero;
    this.slotIndex = index;
    this.sprite = new IconButton(context);

    setSize(135, 87);
  }

  private void drawCard(GL10 gl, AttributeNames hero, int x,
                        int y, int index) {
    if (hero != null) {
      owner.paint.setColor(-1);
      owner.paint.setTextSize(14.0F);

      int i = getWidth();
      int cardX = x + 5;
      sprite.setImage(owner.cardImages[index]);
      sprite.setPosition(cardX, y);
      sprite.draw(gl);
      // Stored on every draw, so a touch is tested against where the card was last drawn.
      owner.cardPositions[index][0] = cardX;
      owner.cardPositions[index][1] = y;

      int j = x + 3;
      int k = y + 5 + owner.cardImages[index].getHeight();
      int m = i + x - 20;

      // Every card, the main character's too, is looked up by its id, as the login data keeps it.
      int n = hero.getId();

      // A hero already in the selected formation gets a shaded overlay, a different name color and
      // an arrow at the card's right edge. Other heroes are drawn plainly.
      if (FormationView.selectedHero.containsSlotLevel(n)) {
        owner.paint.setColor(-6450035);

        Graphics.getInstance(gl).drawString(gl, "" + hero.name,
            j, k, 20, owner.paint);

        Graphics.getInstance(gl).fillRoundRect(gl,
            cardX + 3, y + 3,
            sprite.getWidth() - 4,
            sprite.getHeight() - 4,
            6, 1342177280, true, 1, 9);

        Graphics.getInstance(gl).drawString(gl, "Lv." + hero.getLevel(),
            m, k, 24, owner.paint);

        owner.arrowImage.drawRegion(gl, 0, 0,
            owner.arrowImage.getWidth(),
            owner.arrowImage.getHeight(),
            0, sprite.getWidth() + cardX
            - owner.arrowImage.getWidth() / 2 - 5,
            y + sprite.getHeight() / 2,
            6, 255, 1.0D, 1.0D);
      } else {
        owner.paint.setColor(-1);

        Graphics.getInstance(gl).drawString(gl, "" + hero.name,
            j, k, 20, owner.paint);

        Graphics.getInstance(gl).drawString(gl, "Lv." + hero.getLevel(),
            m, k, 24, owner.paint);
      }
    }

  }

  // 绘制
  @Override
  public void draw(GL10 gl) {
    drawCard(gl, this.hero, getPosX(), getPosY(),
        this.slotIndex);
  }

  // 触摸
  @Override
  public boolean onTouch(MotionEvent event) {
    // When the owner is locked, or the sprite or positions are missing, the else branch cancels
    // any drag in progress.
    if ((this.sprite != null)
        && (this.owner.cardPositions != null)
        && (!this.owner.locked)) {

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        this.owner.touchX = (int) event
            .getX();
        this.owner.touchY = (int) event
            .getY();

        // Picks the card whose last drawn rectangle contains the touch. If rectangles overlap, the
        // last match wins.
        for (int j = 0; j < this.owner.cardPositions.length; j++) {
          if ((this.owner.cardPositions[j] == null)
              || (this.owner.cardPositions[j][0] > this.owner.touchX)
              || (this.owner.touchX > this.owner.cardPositions[j][0]
              + this.sprite.getWidth())
              || (this.owner.cardPositions[j][1] > this.owner.touchY)
              || (this.owner.touchY > this.owner.cardPositions[j][1]
              + this.sprite.getHeight())) {
            continue;
          }

          this.owner.dragIndex = j;
          this.owner.dragging = true;
        }
      }

      if (event.getAction() == MotionEvent.ACTION_MOVE) {
        // f measures how far the finger is past listLeft plus the width of the first bar image.
        // The drag proceeds only once f is positive and a card was picked on down.
        float f = event.getX() - this.owner.listLeft - this.owner.barImages[0].getWidth();
        if ((!(f <= 0.0F)) && (-1 != this.owner.dragIndex)) {
          // The player's own card is looked up by its id too.
          int i = this.owner.cardList[this.owner.dragIndex].getId();

          // A hero already in the formation cannot be dragged again: a message is shown and the
          // pick is dropped.
          if (FormationView.selectedHero.containsSlotLevel(i)) {
            String str;

            // The card at GameData.selfIndex is the player's own character and is labelled as the
            // protagonist.
            if (this.owner.dragIndex == GameData.selfIndex) {
              str = "主角 已出战";
            } else {
              str = this.owner.cardList[this.owner.dragIndex].name + " 已出战";
            }

            MessageBox.show("提示", str, null);
            this.owner.dragging = false;
            this.owner.dragIndex = -1;
          } else {
            // Only the first qualifying move sets the drag image and hides the hint panel.
            if (this.owner.dragCard == null) {
              this.owner.dragActive = true;
              this.owner.dragCard = this.owner.cardImages[this.owner.dragIndex];
              this.owner.hintPanel.setActive(false);
            }

            this.owner.touchX = (int) event.getX();
            // The drag point is kept 30 pixels above the finger. ACTION_UP adds the 30 back before
            // it tests drop targets.
            this.owner.touchY = ((int) event.getY() - 30);
          }
        }
      }

      if ((event.getAction() == MotionEvent.ACTION_UP)
          && (this.owner.dragIndex != -1)) {
        int k = this.owner.touchY + 30;

        // Each drop position is tested against the size of the first bar image. A target whose
        // slot level equals the player character's id, or is 0, is refused. A slot level of -2
        // marks a place where nothing may go.
        for (int m = 0; m < FormationView.slotCodes.length; m++) {
          if ((this.owner.dragIndex == -1)
              || (this.owner.dropPositions[m][0] > this.owner.touchX)
              || (this.owner.touchX > this.owner.dropPositions[m][0]
              + this.owner.barImages[0].getWidth())
              || (this.owner.dropPositions[m][1] > k)
              || (k > this.owner.dropPositions[m][1]
              + this.owner.barImages[0].getHeight())
          ) {
            continue;
          }

          this.owner.targetIndex = m;

          AttributeNames card = null;

          // Finds the dragged card. It stays null if dragIndex is outside cardList.
          for (int cardIdx = 0; cardIdx < this.owner.cardList.length; cardIdx++) {
            if (this.owner.dragIndex == cardIdx) {
              card = this.owner.cardList[this.owner.dragIndex];
            }
          }

          if ((FormationView.selectedHero.getSlotLevel(FormationView.slotCodes[this.owner.targetIndex]) == this.owner.cardList[GameData.selfIndex]
              .getId())
              || (FormationView.selectedHero.getSlotLevel(FormationView.slotCodes[this.owner.targetIndex]) == 0)) {
            MessageBox.show("提示", "主角不能被替换", null);
            this.owner.dragCard = null;
            this.owner.dragActive = false;
          } else if (FormationView.selectedHero.getSlotLevel(FormationView.slotCodes[this.owner.targetIndex]) == -2) {
            MessageBox.show("提示", "此位置不能放置人物", null);
            this.owner.dragCard = null;
            this.owner.dragIndex = -1;
            this.owner.dragActive = false;
          } else {
            // No request is sent while a previous one is pending. ActionResultListener clears busy
            // when the reply arrives.
            if (!this.owner.busy) {
              FormationView.replaceHero(this.owner,
                  FormationView.selectedHero.getId(),
                  FormationView.slotCodes[this.owner.targetIndex],
                  card);
            }

            this.owner.dragCard = null;
            this.owner.dragActive = false;
          }
        }

        // While busy, dragIndex is kept, because ActionResultListener reads it for act 1002 and
        // then resets it to -1.
        if (!this.owner.busy) {
          this.owner.dragIndex = -1;
        }

        this.owner.dragCard = null;
        this.owner.dragActive = false;
        this.owner.dragging = false;
        this.owner.touchX = -1;
        this.owner.touchY = -1;
      }
    } else {
      this.owner.dragCard = null;
      this.owner.dragging = false;
      this.owner.dragActive = false;
    }

    // Always returns false, so the event is never reported as consumed.
    return false;
  }

  @Override
  public void refresh() {
  }

  @Override
  public void close() {
  }

  private IconButton sprite;
  private AttributeNames hero;
  private int slotIndex;
  final FormationView owner;
}
