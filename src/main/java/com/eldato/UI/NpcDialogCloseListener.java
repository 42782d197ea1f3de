/*
 * Click handler for the dialog's close button: it fires guide trigger (1, 37), closes whichever
 * dialog is currently shared and reports the click handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GuideManager;

class NpcDialogCloseListener
  implements ClickListener
{
  final NpcDialog owner;
  
  NpcDialogCloseListener(NpcDialog dialog)
  {
    owner = dialog;
  }
  
  @Override
  public boolean onClick(Widget source)
  {
    if (NpcDialog.instance != null) {
      GuideManager.trigger(1, 37);
      NpcDialog.instance.close();
    }
    return true;
  }
}
