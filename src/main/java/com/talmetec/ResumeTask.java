/*
 * Runs AnalyticsAgent.onResume2 for one context on the agent's handler thread.
 */
package com.talmetec;

import android.content.Context;

class ResumeTask
  implements Runnable
{
  final Context context;
  final AnalyticsAgent agent;

  ResumeTask(AnalyticsAgent agent, Context context)
  {
    this.agent = agent;
    this.context = context;
  }

  @Override
  public void run()
  {
    agent.onResume2(context);
  }
}
