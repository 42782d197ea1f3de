/*
 * Tracks a press on one NpcDialog option and calls selectOption with its index when that press is
 * released inside the dialog while it is visible.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class OptionTouchListener
  implements TouchListener
{
  final NpcDialog owner;
  final int index;
  
  OptionTouchListener(NpcDialog dialog, int idx)
  {
    owner = dialog;
    index = idx;
  }
  
  @Override
  public boolean onTouch(Widget source, MotionEvent event)
  {
    boolean flag = true;
    int x = (int)event.getX();
    int y = (int)event.getY();
    // The bounds are the whole dialog's, not the row's; a touch outside clears the press.
    if ((x < this.owner.getX()) || (y < this.owner.getY()) || (x > this.owner.getX() + this.owner.getWidth()) || (y > this.owner.getY() + this.owner.getHeight()))
    {
      this.owner.options[this.index].pressed = false;
    }
    else if (event.getAction() == MotionEvent.ACTION_DOWN) {
      this.owner.options[this.index].pressed = true;
    } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
      if (event.getAction() == MotionEvent.ACTION_UP)
      {
        if (this.owner.options[this.index].pressed)
        {
          this.owner.options[this.index].pressed = false;
          if (NpcDialog.instance.isVisible()) {
            this.owner.selectOption(this.index);
            return flag;
          }
        }
      }
      else {
        this.owner.options[this.index].pressed = false;
      }
    }
    return false;
  }
}
