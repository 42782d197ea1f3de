/*
 * Click handler for entry 6 of knockout round 0 in the current area. It makes that entry myRecord,
 * requests partner data from its elements 0 and 2 parsed as ints, and sets showPlayerInfo.
 */
package com.eldato.UI;

class LoadSlot6Click
  implements ClickListener
{
  LoadSlot6Click(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    // Null checks run level by level before indexing; array lengths are not checked, so curArea
    // and index 6 must be in range.
    if ((com.eldato.XianMo_OL.GameData.getInstance().knockoutData != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][6] != null)) {
      this.screen.myRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][6];
      this.screen.requestPartner(Integer.parseInt(this.screen.myRecord[0]), Integer.parseInt(this.screen.myRecord[2]));
      this.screen.showPlayerInfo = true;
    } else
      MessageBox.showTip("提示", "无此人物信息", null);
    return true;
  }
  
  final CrossServerContestView screen;
}
