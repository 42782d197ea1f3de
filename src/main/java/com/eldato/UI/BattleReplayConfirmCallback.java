/*
 * Replay confirmation callback: it sets the row's owner to phase 3, then fetches the battle log
 * for that row's battleId and mode.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class BattleReplayConfirmCallback
  implements ActionCallback
{
  final BattleRecordItem item;
  
  BattleReplayConfirmCallback(BattleRecordItem item)
  {
    this.item = item;
  }
  
  @Override
  public void onCallback(int ret, String reason)
  {
    this.item.owner.phase = 3;
    this.item.owner.fetchBattleLog(this.item.battleId, this.item.mode);
  }
}
