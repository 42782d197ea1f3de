/*
 * Leave-confirm callback that hides power panel function 74, removes the tower dialog from the
 * DialogManager and clears NpcTaskMenu.towerDialog.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;

/**
 * 确认离开
 */
final class TowerEndCallback implements ActionCallback {
  @Override
  public void onCallback(int index, String name) {
    PowerPanel.getCurrent().setFunctionVisible(74, false);
    DialogManager.getInstance().removeDialog(NpcTaskMenu.towerDialog);
    NpcTaskMenu.towerDialog = null;
    DebugLog.print(NpcTaskMenu.TAG + "众生塔一结束");
  }
}
