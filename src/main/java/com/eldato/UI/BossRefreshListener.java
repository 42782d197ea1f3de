/*
 * When the refresh countdown started by a fight result expires, this enables the fight's skip
 * button again, if it exists.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class BossRefreshListener implements ActionCallback {
  final BossHttpResponseHandler handler;

  BossRefreshListener(BossHttpResponseHandler bossHttpResponseHandler) {
    handler = bossHttpResponseHandler;
  }
  
  @Override
  public void onCallback(int code, String message) {
    if (handler.page.skipButton != null)
      handler.page.skipButton.setEnabled(true); 
  }
}
