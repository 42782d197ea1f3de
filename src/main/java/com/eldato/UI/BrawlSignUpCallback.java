/*
 * When invoked, it posts a public notice stamped with the server time and shows function 57 on the
 * current PowerPanel. It then removes MeleeBattle's static sign-up timer from DialogManager and
 * clears it, the reverse of what BrawlEndCallback does.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;

final class BrawlSignUpCallback
  implements ActionCallback
{
  @Override
  public void onCallback(int ret, String reason)
  {
    MessageManager2.getInstance().addNoticeSimple("大乱斗参赛", "大乱斗可以参赛啦", 57, GameData.getServerTime(), MessageManager2.TYPE_PUBLIC);
    PowerPanel.getCurrent().setFunctionVisible(57, true);
    DialogManager.getInstance().remove(MeleeBattle.signUpTimer);
    MeleeBattle.signUpTimer = null;
    DebugLog.print(MeleeBattle.logTag + "大乱斗预报名已开始");
  }
}
