/*
 * A paged grid widget that draws the panel's spirit cards and routes touches to swipe paging and
 * the per-spirit buttons. It takes Spirit.spirits at construction and sizes itself to one
 * pageWidth per page of six cards. It shares state with its RefinePanel: the card cache, the
 * redrawAll flag, the visible area, the current page and the scrolling flag. Each card's text is
 * drawn once into a bitmap, cached in panel.spiritCards and reused on later frames. A swipe sets
 * scrolling and starts a page scroll, and onScrollFinished clears the flag.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

class RefineItemListView extends Widget implements GlRenderable
{
  @Override
public void onScrollFinished(ButtonListener list, int page)
  {
    this.panel.scrolling = false;
    // Runs when the scroll that onTouch started ends: it clears scrolling so swipes are accepted
    // again, then snaps to currentPage, which onTouch has already changed.
    this.panel.scrollToPage(this.panel.currentPage);
  }
  
  /**
   * Cards per page, which draw lays out as two columns by three rows.
   */
  private int perPage = 6;
  private Spirit[] spirits;
  private int count;
  private int pageWidth;

  public RefineItemListView(RefinePanel panel, Context context, int pageWidth, int height)
  {
    super(context);
    this.panel = panel;
    int pages;
    // When Spirit.spirits is null, count stays 0 and no size is set, so draw draws nothing.
    if (Spirit.spirits != null) {
      this.spirits = Spirit.spirits;
      this.count = this.spirits.length;
      // The cache is allocated only when absent, so an existing one is kept and must be at least
      // count long. Allocating it also forces a full redraw.
      if (panel.spiritCards == null) {
        panel.redrawAll = true;
        panel.spiritCards = new Image[this.count];
      }
      this.pageWidth = pageWidth;
      // Page count rounds up: 13 spirits give 13 / 6 = 2 with a remainder, so 3 pages and a width
      // of 3 × pageWidth.
      if (this.count % this.perPage == 0)
        pages = this.count / this.perPage;
      else
        pages = 1 + this.count / this.perPage;
      setSize((pageWidth * pages), height);
    }
  }

  @Override
public void onRelease()
  {
	  
  }

  @Override
public void draw(GL10 gl)
  {
    int left = getLeft();
    int top = getTop();
    int level = GameData.getInstance().teamRoles[GameData.selfIndex].getLevel();
    for (int n = 0; n < this.count; n++)
    {
      // Worked position: n = 7 is on page 7 / 6 = 1 and in slot 1, which is column 1 and row 0. So
      // x is left + pageWidth + one card width + spacing, and y is top.
      int x = left + n / this.perPage * this.pageWidth + n % this.perPage % 2 * (this.panel.cardBackground.getWidth() + this.panel.cardSpacingX);
      int y = top + n % this.perPage / 2 * (this.panel.cardBackground.getHeight() + this.panel.cardSpacingY) ;
      // Only cards inside the visible area are drawn, unless a full redraw is pending
      if ((!this.panel.redrawAll) && (!GameUtil.intersects(x, y, this.panel.cardBackground.getWidth(), this.panel.cardBackground.getHeight(), this.panel.visibleArea[0], this.panel.visibleArea[1], this.panel.visibleArea[2], this.panel.visibleArea[3])))
        continue;
      this.panel.cardBackground.draw(gl, x, y, 20);
      // The spirit animation is drawn on every frame in which the card is drawn, and it is
      // registered with the panel through trackAnimation.
      Animation2 icon = Spirit.getAnimation(this.spirits[n].getSpiritId());
      icon.setPosition(x + 46, y + 52);
      icon.draw(gl);
      this.panel.trackAnimation(icon);
      // Builds the static text layer once. It draws the name in the spirit's colour at x 90 with
      // the attributes below it, then the value right-aligned near the bottom-right corner with
      // its label to the left. Because the bitmap is cached, the required-level line shows the
      // player's level as it stood when the card was built.
      if (this.panel.spiritCards[n] == null)
      {
        int textY = 16 + GameUtil.getFontHeight(this.panel.paint);
        Bitmap bitmap = Bitmap.createBitmap(this.panel.cardBackground.getWidth(), this.panel.cardBackground.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        this.panel.paint.setColor((int) this.spirits[n].getColor());
        canvas.drawText(this.spirits[n].getName(), 90.0F, textY, this.panel.paint);
        int[][] attributes = this.spirits[n].getBaseAttrs();
        this.panel.paint.setColor(-1848272);
        // Each attribute is a pair: an index into AttributeNames.attributeNames, then the value; lines step
        // by font height plus 6.
        for (int i = 0; ((attributes != null) && (i < attributes.length)); i++)
          canvas.drawText(""+AttributeNames.attributeNames[attributes[i][0]]+"+"+attributes[i][1], 90.0F, (6 + GameUtil.getFontHeight(this.panel.paint)) * (i + 1) + textY, this.panel.paint);
        int costX = this.panel.cardBackground.getWidth() - 52;
        int costY = this.panel.cardBackground.getHeight() - 17;
        this.panel.paint.setColor(-15231508);	
        canvas.drawText(""+this.spirits[n].getSecondaryValue(), costX - GameUtil.getTextWidth(this.panel.paint, ""+this.spirits[n].getSecondaryValue()), costY, this.panel.paint);
        // costX, the value's right edge, moves left by the width of the value plus the label plus
        // 8 pixels, which leaves a gap between label and value.
        costX -= GameUtil.getTextWidth(this.panel.paint, this.spirits[n].getSecondaryValue() + "需要") + 8;
        this.panel.paint.setColor(-1848272);
        canvas.drawText("需要", costX, costY, this.panel.paint);
        if (level < this.spirits[n].getRequiredLevel())
        {
          this.panel.paint.setColor(-1848272);
          canvas.drawText("需要" + this.spirits[n].getRequiredLevel() + "级", costX, costY - 5 - GameUtil.getFontHeight(this.panel.paint), this.panel.paint);
        }
        this.panel.paint.setColor(this.panel.defaultTextColor);
        this.panel.spiritCards[n] = Graphics.createImage(bitmap);
      }
      this.panel.spiritCards[n].draw(gl, x, y, 20);
      int frameX = x + this.panel.cardBackground.getWidth() - 18;
      int frameY = top + n % this.perPage / 2 * (this.panel.cardBackground.getHeight() + this.panel.cardSpacingY) + 30;
      this.panel.buttonBackground.draw(gl, frameX, frameY + this.panel.spiritButtons[n].getHeight(), 24);
      // The button is placed and drawn only when the player meets the spirit's required level, and
      // onTouch applies the same test before passing touches to it.
      if (level >= this.spirits[n].getRequiredLevel())
      {
        this.panel.spiritButtons[n].setPosition(x + this.panel.cardBackground.getWidth() - 20 - this.panel.spiritButtons[n].getWidth(), top + n % this.perPage / 2 * (this.panel.cardBackground.getHeight() + this.panel.cardSpacingY) + 20);
        this.panel.spiritButtons[n].draw(gl);
      }
      this.panel.redrawAll = false;
    }
  }
  
  /**
   * X where the current drag began. It is set to -1 after a page turn, so one drag cannot turn a
   * second page before the next down.
   */
  private int touchStartX;
  final RefinePanel panel;

  @Override
public boolean onTouch(MotionEvent event)
  {
    boolean handled = false;
    short touchX = (short)(int)event.getX();
    if (event.getAction() == MotionEvent.ACTION_DOWN)
      this.touchStartX = touchX;
    // A horizontal swipe of more than 20 pixels turns the page
    if ((event.getAction() == MotionEvent.ACTION_MOVE) && (this.touchStartX > 0) && (!this.panel.scrolling) && (Math.abs(touchX - this.touchStartX) > 20))
    {
      // Dragging right goes back a page and dragging left goes forward. Each turn moves the
      // scroller by pageStep and passes this view as the finish callback.
      if (touchX - this.touchStartX > 0)
      {
        if (this.panel.currentPage > 0)
        {
          this.touchStartX = -1;
          this.panel.currentPage--;
          this.panel.scrolling = true;
          this.panel.pageScroller.scrollTo(this.panel.pageScroller.getScrollOffset() - this.panel.pageStep, 40.0F, this);
        }
      }
      else if (this.panel.currentPage < -1 + this.panel.pages.length)
      {
        this.touchStartX = -1;
        this.panel.currentPage++;
        this.panel.scrolling = true;
        this.panel.pageScroller.scrollTo(this.panel.pageScroller.getScrollOffset() + this.panel.pageStep, 40.0F, this);
      }
    }
    // spiritButtons shares its index with Spirit.spirits; the first button that takes the event
    // ends the loop.
    for (int i = 0; ((this.panel.spiritButtons != null) && (i < this.panel.spiritButtons.length)); i++)
    {
      // A button is skipped when the player's level is below its spirit's requirement or the
      // button is null. Spirit.spirits must be at least as long as spiritButtons.
      if ((GameData.getInstance().teamRoles[GameData.selfIndex].getLevel() < Spirit.spirits[i].getRequiredLevel()) || (this.panel.spiritButtons[i] == null) || (!this.panel.spiritButtons[i].onTouch(event)))
        continue;
      handled = true;
      break;
    }
    return handled;
  }

  @Override
public void close()
  {
	  
  }
}
