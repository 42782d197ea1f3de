/*
 * Renders one gift as a touchable row in the gift menu's list and lets a tap make it the menu's
 * selected gift. Drawing reads the shared selection on the GiftMenu to choose between two frame
 * images. A touch inside the row writes that selection and clears the menu's detailList.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

final class GiftEntryView extends Widget {
  final GiftMenu screen;
  
  public GiftInfo gift;
  
  public GiftEntryView(GiftMenu giftMenu, Context context, GiftInfo giftInfo) {
    super(context);
    this.screen = giftMenu;
    this.gift = giftInfo;
    // The menu's frameImage4 must already be loaded, because the row takes its width and height
    // from it.
    setSize(giftMenu.frameImage4.getWidth(), giftMenu.frameImage4.getHeight());
    setSelectable(false);
    setTouchable(true);
  }
  
  @Override
  public void draw(GL10 gl) {
    if (this.gift != null && this.screen.frameImage4 != null) {
      // Selection is compared by reference, so only the exact GiftInfo instance held in
      // selectedGift gets the frameImage4 frame.
      if (this.screen.selectedGift == this.gift) {
        this.screen.frameImage4.draw(gl, getPosX(), getPosY(), 20);
      } else {
        this.screen.frameImage3.draw(gl, getPosX(), getPosY(), 20);
      } 
      this.screen.paint.setColor(-256);
      // The label starts 8 pixels in and sits at half the row height.
      Graphics.getInstance(gl).drawString(gl, this.gift.name, getPosX() + 8, getPosY() + getItemHeight() / 2, 6, this.screen.paint);
    } 
  }
  
  @Override
  public boolean onTouch(MotionEvent event) {
    if (this.gift == null || event.getX() < getPosX() || event.getX() > getPosX() + getItemWidth() || event
      .getY() < getPosY() || event.getY() > getPosY() + getItemHeight())
      return false; 
    // An inactive gift still consumes the touch by returning true, but it leaves the selection
    // unchanged.
    if (this.gift.isActive()) {
      this.screen.selectedGift = this.gift;
      this.screen.detailList = null;
    } 
    return true;
  }
  
  @Override
  public void reset() {}
  
  @Override
  public void close() {}
}
