/*
 * Timer task that shows the app's loading indicator when a request's reply has not arrived in
 * time.
 */
package com.eldato.XianMo_OL;

import java.util.TimerTask;

class RequestTimeoutTask extends TimerTask
{
  final NetRequest owner;

  RequestTimeoutTask(NetRequest request)
  {
    this.owner = request;
  }

  @Override
  public void run() {
    App.getInstance().getLoadingIndicator().show();
  }
}
