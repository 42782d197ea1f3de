package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * When run, refreshes the app cache for MeleeBattle's window id.
 */
class CacheRefreshTask
  implements Runnable
{
  final MeleeBattle battle;
  
  CacheRefreshTask(MeleeBattle battle)
  {
    this.battle = battle;
  }
  
  @Override
  public void run()
  {
    App.getInstance().getCache().refresh(MeleeBattle.getWindowId());
  }
}
