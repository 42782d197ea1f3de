package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * When run, releases the image cache's group of MeleeBattle's window id, so the next opening reloads it.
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
    App.getInstance().getImageCache().releaseGroup(MeleeBattle.getWindowId());
  }
}
