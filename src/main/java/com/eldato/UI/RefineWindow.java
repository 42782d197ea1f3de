/*
 * Describes one input-field window on the panel and the hit areas around it. Each construction
 * raises the panel's window counter and takes the new value as its id. The type picks a fixed
 * offset from the panel origin and a default size. The panel's small or large field size replaces
 * that default when both of its dimensions are positive. A dual window adds a second, small-sized
 * field at its own offset, with its own count, text and hit areas.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.engine.GameUtil;

public class RefineWindow
{
  public int hoverState;
  public int count;
  public int windowId;
  public boolean enabled;
  public int subCount;
  public String countText;
  private int left;
  private int top;
  private int width;
  private int height;
  public int[][] buttonRects;
  public int type;
  public String subCountText;
  public boolean dual;
  public boolean hovered;
  private int subLeft;
  private int subTop;
  private int subWidth;
  private int subHeight;
  public int[][] subRects;
  final RefinePanel owner;

  public RefineWindow(RefinePanel panel, int type, boolean dual)
  {
	  owner=panel;
    this.hoverState = 0;
    panel.windowCount = (1 + panel.windowCount);
    this.windowId = panel.windowCount;
    this.type = type;
    this.count = 1;
    this.countText = ("" + this.count);
    // Type 0 uses the small field size at x offset 508, while types 1 and 2 use the large size at
    // x offsets 498 and 559. Any other type leaves position and size at 0.
    if (type == 0)
    {
      this.left = (panel.getLeft() + 508);
      this.top = (panel.getTop() + 231);
      this.width = 328;
      this.height = 31;
      if ((panel.smallFieldSize.width > 0) && (panel.smallFieldSize.height > 0))
      {
        this.width = panel.smallFieldSize.width;
        this.height = panel.smallFieldSize.height;
      }
    }
    else if(type == 1)
    {
      this.left = (panel.getLeft() + 498);
      this.top = (panel.getTop() + 231);
      this.width = 434;
      this.height = 29;
      if ((panel.largeFieldSize.width > 0) && (panel.largeFieldSize.height > 0))
      {
        this.width = panel.largeFieldSize.width;
        this.height = panel.largeFieldSize.height;
      }
    }
    else if (type == 2)
    {
        this.left = (panel.getLeft() + 559) ;
        this.top = (panel.getTop() + 231);
        this.width = 434;
        this.height = 29;
        if ((panel.largeFieldSize.width > 0) && (panel.largeFieldSize.height > 0))
        {
          this.width = panel.largeFieldSize.width;
          this.height = panel.largeFieldSize.height;
        }
    }
    // The main hit areas are moved up by half a font height, and the sub-field's areas are not.
    this.buttonRects = CommonUtil.createHitAreas(this.left, this.top - GameUtil.getFontHeight(panel.paint) / 2, this.width, this.height, 15);
    this.dual = dual;
    if (dual == true)
    {
      this.subCount = 1;
      // subCountText is built from count, which is 1 at this point, so it matches subCount.
      this.subCountText = ("" + this.count);
      this.subLeft = (panel.getLeft() + 473);
      this.subTop = (panel.getTop() + 242);
      this.subWidth = 328;
      this.subHeight = 31;
      if ((panel.smallFieldSize.width > 0) && (panel.smallFieldSize.height > 0))
      {
        this.subWidth = panel.smallFieldSize.width;
        this.subHeight = panel.smallFieldSize.height;
      }
      this.subRects = CommonUtil.createHitAreas(this.subLeft, this.subTop, this.subWidth, this.subHeight, 15);
    }
  }
}
