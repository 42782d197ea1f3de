/*
 * Shows the details of one gift: its remark text, its start time, an end time when one is set, and
 * one GiftItemView per reward record stacked below. The layout is built lazily on the first draw
 * through buildItems, which creates the remark MenuList and the item views and recomputes the
 * panel height from them. Each later draw repositions and paints these parts from the panel's
 * current position. Touches inside the panel are consumed without any other effect.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

final class GiftPanel extends Widget {
  final GiftMenu screen;
  
  GiftInfo gift;
  
  private GiftItemView[] items;
  
  /**
   * Per-reward amounts, filled by buildItems through extractAmounts.
   */
  int[] icons;
  
  MenuList menu;
  
  public GiftPanel(GiftMenu giftMenu, Context context, GiftInfo giftInfo) {
    super(context);
    this.screen = giftMenu;
    this.gift = giftInfo;
    setTouchable(true);
    setSelectable(false);
    setSize(276, 280);
  }
  
  /**
   * Requires gift and gift.content to be non-null. The height is 6, plus 8 and the remark height,
   * plus 14 and two font lines, plus each item's height and 6. For example, a remark of 40, a font
   * of 20 and two items of 50 give 54, then 108, then 220.
   */
  private void buildItems() {
    this.menu = new MenuList(getContext());
    this.menu.setSize(260, GameUtil.getFontHeight(this.screen.paint));
    this.screen.paint.setColor(-1);
    this.menu.setTextColor(-1);
    this.menu.setText(this.gift.remark, this.screen.paint);
    this.menu.setPosition(getPosX() + 6, getPosY() + 6);
    int i = 6;
    i = i + 8 + this.menu.getItemHeight();
    i = i + 14 + GameUtil.getFontHeight(this.screen.paint) * 2;
    this.icons = extractAmounts(this.gift.content);
    this.items = new GiftItemView[this.gift.content.length];
    for (int j = 0; j < this.items.length; j++) {
      GiftItemView giftItemView = new GiftItemView(this.screen, getContext(), this.gift.content[j]);
      this.items[j] = giftItemView;
    } 
    if (this.items != null)
      for (int j = 0; j < this.items.length; j++) {
        if (this.items[j] != null)
          i += this.items[j].getItemHeight() + 6; 
      }  
    // This replaces the 276 by 280 size set in the constructor.
    setSize(276, i);
  }
  
  @Override
  public void draw(GL10 gl) {
    // The build happens on the first draw, and the remark list takes its first position from the
    // panel at that moment. The lines below reposition it on every draw anyway.
    if (this.items == null)
      buildItems(); 
    if (this.items != null && this.menu != null) {
      this.screen.paint.setColor(-1);
      this.menu.setPosition(getPosX() + 6, getPosY() + 6);
      this.menu.draw(gl);
      int i = this.menu.getPosX();
      int j = this.menu.getPosY();
      j = j + this.menu.getItemHeight() + 8;
      Graphics.getInstance(gl).drawBorderString(gl, "开始时间：" + this.gift.startTimeText, i, j, -65536, -16777216, 20, this.screen.paint);
      j += 6 + GameUtil.getFontHeight(this.screen.paint);
      // When endTime is 0, the end line is skipped and the items start one line higher.
      if (this.gift.endTime != 0L) {
        Graphics.getInstance(gl).drawBorderString(gl, "截止时间：" + this.gift.endTimeText, i, j, -65536, -16777216, 20, this.screen.paint);
        j += GameUtil.getFontHeight(this.screen.paint) + 8;
      } 
      // The vertical steps here (6 after the start line, 8 after the end line, 6 between items)
      // add up to the height buildItems reserved when an end line is drawn.
      for (int k = 0; this.items != null && k < this.items.length; k++) {
        if (this.items[k] != null) {
          this.items[k].setPosition(i, j);
          this.items[k].draw(gl);
          j += this.items[k].getItemHeight() + 6;
        } 
      } 
    } 
  }
  
  /** Returns the amount shown for each reward entry. */
  public int[] extractAmounts(int[][] contents) {
    // Uses the same position rule as GiftItemView.loadContent. A null contents gives null, and a
    // null record leaves 0 in its slot.
    int[] amounts = null;
    if (contents != null) {
      amounts = new int[contents.length];
      for (int k = 0; k < amounts.length; k++) {
        if (contents[k] != null)
          if (contents[k][0] < 11) {
            if (contents[k][0] != 7) {
              amounts[k] = contents[k][1];
            } else {
              amounts[k] = contents[k][contents[k].length - 1];
            } 
          } else {
            amounts[k] = contents[k][contents[k].length - 1];
          }  
      } 
    } 
    return amounts;
  }
  
  @Override
  public boolean onTouch(MotionEvent event) {
    DebugLog.info("GIFT", "" + GameUtil.rectsIntersect((int)event.getX(), (int)event.getY(), 0, 0, getPosX(), getPosY(), getItemWidth(), getItemHeight()));
    // A zero-size rectangle at the touch point tests whether the touch falls inside the panel.
    if (GameUtil.rectsIntersect((int)event.getX(), (int)event.getY(), 0, 0, getPosX(), getPosY(), getItemWidth(), getItemHeight()))
      return true; 
    return false;
  }
  
  @Override
  public void reset() {}
  
  @Override
  public void close() {}
}
