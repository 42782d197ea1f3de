/*
 * When invoked, it hides function 57 on the current PowerPanel, removes MeleeBattle's static end
 * timer from DialogManager and clears that reference.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;

final class BrawlEndCallback
  implements ActionCallback
{
  @Override
  public void onCallback(int ret, String reason)
  {
    PowerPanel.getCurrent().setFunctionVisible(57, false);
    DialogManager.getInstance().remove(MeleeBattle.endTimer);
    MeleeBattle.endTimer = null;
    DebugLog.print(MeleeBattle.logTag + "大乱斗一结束");
  }
}
