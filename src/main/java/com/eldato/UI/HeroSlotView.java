/*
 * Draws one formation slot in the owner's scrollable panel and lets the player pick it as the
 * selected formation. A slot is drawn only while it intersects the panel. Each draw stores its
 * position in the owner's slotPositions, and the selected formation uses a highlighted image. The
 * label shows name and level once the player's own card level reaches the formation's type value;
 * otherwise it shows the level at which the slot opens. A tap sets FormationView's static
 * selectedIndex and selectedHero.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

// 槽位
final class HeroSlotView extends Widget {
  public HeroSlotView(FormationView view2, Context context, Formation hero,
      int index) {
    super(context);
    this.owner = view2;
    this.hero = hero;
    this.slotIndex = index;

    setSize(owner.slotImage.getWidth(), owner.slotImage.getHeight());
    nameLabel = null;
  }

  private void drawSlot(GL10 gl, Formation formation,
      int x, int y, int index) {
    if (GameUtil.intersects(owner.panel.getPosX(), owner.panel.getPosY(),
        owner.panel.getWidth(), owner.panel
            .getHeight(), x, y, getWidth(),
        getHeight())) {
      if (formation != null) {
        owner.paint.setColor(-1);

        // A new IconButton is made on each visible draw. onTouch requires sprite to be non-null,
        // so a slot that has never been drawn ignores taps.
        sprite = new IconButton(owner.context);

        if (FormationView.selectedHero == owner.heroes[index]) {
          sprite.setImage(owner.slotImageSelected);
        } else {
          sprite.setImage(owner.slotImage);
        }

        sprite.setPosition(x, y);
        owner.slotPositions[index][0] = x;
        owner.slotPositions[index][1] = y;

        sprite.draw(gl);

        int i = x + sprite.getWidth() / 2;
        int j = y + sprite.getHeight() / 2;

        owner.paint.setTextSize(14.0F);

        // The label image is built once and reused on later frames.
        if (nameLabel == null) {
          nameLabel = buildNameLabel();
        }

        if (nameLabel != null) {
          // Placed at the centre point of the slot sprite.
          nameLabel.draw(gl,
              i, j, 3);
        }
      }
    }
  }

  private Image buildNameLabel() {
    Image label = null;

    if (label == null) {
      // Example: a formation of type 20 shows its name and level once the player's card is level
      // 20 or higher. Below that it shows the opening-level text in another color.
      if (this.hero.getType() <= this.owner.cardList[GameData.selfIndex]
          .getLevel()) {
        this.owner.paint.setColor(-1);
        label = Graphics.createTextImage(this.hero.getName() + "  Lv."
                + this.hero.getLevel(),
            this.owner.paint, -FormationView.textOffset());
      } else {
        this.owner.paint
            .setColor(-7829368);
        label = Graphics.createTextImage(
            this.hero.getType() + "级开启",
            this.owner.paint, -FormationView.textOffset());
      }
    }

    return label;
  }

  // 绘制
  @Override
  public void draw(GL10 gl) {
    drawSlot(gl, hero, getPosX(), getPosY(),
        this.slotIndex);
  }

  // 点击事件
  @Override
  public boolean onTouch(MotionEvent event) {
    // Reacts only to events inside this widget's bounds, and only after the widget has been drawn.
    if ((isShown())
        && (GameUtil.intersects(
            (int) event.getX(),
            (int) event.getY(),
            0, 0,
            getPosX(), getPosY(), getWidth(),
            getHeight())) && (sprite != null)
        && (owner.slotPositions != null)) {
      int i = (int) event.getX();
      int j = (int) event.getY();

      // Moving past either horizontal edge of the panel deactivates it.
      if ((MotionEvent.ACTION_MOVE == event.getAction())
          && ((event
              .getX() - (this.owner.panel.getPosX() + this.owner.panel
              .getWidth()) > 0.0F) || (event
              .getX() <= this.owner.panel.getPosX()))) {
        this.owner.panel.setActive(false);
      } else {
        // Only ACTION_UP with a panel move under 10 counts as a tap, so scrolling never
        // selects.
        if ((event.getAction() != MotionEvent.ACTION_UP)
            || (this.owner.panel.getMoveDistance() >= 10)) {
          return false;
        }

        // Every stored slot rectangle containing the touch is checked, so the slot under the
        // finger is selected, whichever slot widget received the event.
        for (int m = 0; m < owner.slotPositions.length; m++) {
          if ((owner.slotPositions[m] == null)
              || (owner.slotPositions[m][0] > i)
              || (i > owner.slotPositions[m][0]
              + owner.slotImage.getWidth()) ||
              (owner.slotPositions[m][1] > j)
              || (j > owner.slotPositions[m][1]
              + owner.slotImage.getHeight())) {
            continue;
          }

          // Uses the same level gate as the label: locked slots show a message instead of being
          // selected.
          if (owner.heroes[m].getType() <= owner.cardList[GameData.selfIndex]
              .getLevel()) {
            FormationView.selectedIndex = m;
            FormationView.selectedHero = owner.heroes[m];
          } else {
            MessageBox.show("提示", "等级不足，尚未开启！", null);
          }
        }
      }
    }

    // Returns false so the touch is never reported as consumed.
    return false;
  }

  @Override
  public void refresh() {
  }

  @Override
  public void close() {
  }

  private Image nameLabel;
  private IconButton sprite;
  private Formation hero;
  private int slotIndex;
  final FormationView owner;
}
