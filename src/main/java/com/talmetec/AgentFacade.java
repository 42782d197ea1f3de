package com.talmetec;

import android.content.Context;

import com.fendavel.agent.Logger;

/**
 * Static entry points; every call is forwarded to one shared agent, which does the work on its own
 * thread.
 */
public class AgentFacade
{
  private static AnalyticsAgent agent = new AnalyticsAgent();

  /** Where the reports go, set by the app's setup; none set, they stay in the cache. */
  static String reportUrl;

  public static void setReportUrl(String url)
  {
    reportUrl = url;
  }

  static String getSdkVersion()
  {
    return "sdk_version_1.1";
  }

  public static void onResume(Context context)
  {
    agent.resume(context);
  }

  public static void setDebugMode(boolean paramBoolean)
  {
    Logger.debugMode = paramBoolean;
  }

  public static void onPause(Context context)
  {
    agent.pause(context);
  }

}
