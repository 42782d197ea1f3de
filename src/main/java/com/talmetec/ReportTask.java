/*
 * Posts one report through AnalyticsAgent.sendMessage on the handler thread, holding the agent's
 * lock so sends never overlap.
 */
package com.talmetec;

import android.content.Context;

import org.json.JSONObject;

class ReportTask
  implements Runnable
{
  private Context appContext;
  private JSONObject message;
  private String reportType;
  final AnalyticsAgent agent;

  ReportTask(AnalyticsAgent agent, Context context, JSONObject paramJSONObject, String paramString)
  {
    this.agent = agent;
    // Keeps the application context, not the activity passed in, for use when the task runs later.
    this.appContext = context.getApplicationContext();
    this.message = paramJSONObject;
    this.reportType = paramString;
  }

  @Override
  public void run()
  {
    synchronized (agent.lock)
    {
      agent.sendMessage(this.appContext, this.message, this.reportType);
    }
  }
}
