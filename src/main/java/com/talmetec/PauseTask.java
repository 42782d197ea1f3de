/*
 * Runs AnalyticsAgent.onPause2 for one context on the agent's handler thread.
 */
package com.talmetec;

import android.content.Context;

class PauseTask
  implements Runnable
{
  final Context context;
  final AnalyticsAgent agent;

  PauseTask(AnalyticsAgent agent, Context context)
  {
    this.agent = agent;
    this.context = context;
  }

  @Override
  public void run()
  {
    agent.onPause2(context);
  }
}
