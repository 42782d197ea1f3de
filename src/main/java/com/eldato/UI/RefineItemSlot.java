/*
 * Holds one spirit's grid slot for the panel: its quality as itemType, its animation, its cell
 * position and its hit areas built from the panel's slot size. selected starts at -1, and index
 * stays at its default of 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.engine.graphics.Animation2;

public class RefineItemSlot
{
  public int index;
  public int itemType;
  public int cellX;
  public int cellY;
  public int[][] areas;
  public int selected;
  public Animation2 icon;
  final RefinePanel owner;

  public RefineItemSlot(RefinePanel panel, Spirit spirit, int x, int y)
  {
	  owner=panel;
    this.cellX = -1;
    this.cellY = -1;
    this.itemType = spirit.getQuality();
    this.icon = Spirit.getAnimation(spirit.getSpiritId());
    this.cellX = x;
    this.cellY = y;
    this.selected = -1;
    this.areas = CommonUtil.createHitAreas(this.cellX, this.cellY, panel.slotWidth, panel.slotHeight, 15);
  }
}
