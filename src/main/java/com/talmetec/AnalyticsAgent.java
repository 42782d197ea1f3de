package com.talmetec;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dralafen.KeyValue;
import com.dralafen.TimeRange;
import com.talmetec.agent.CacheStore;
import com.fendavel.agent.DeviceInfo;
import com.fendavel.agent.HttpSender;
import com.fendavel.agent.Logger;
import com.fendavel.agent.Md5Util;
import com.fendavel.agent.PrefsStore;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks sessions in the state preferences and reports them from one background thread, so resume,
 * pause and send tasks run in the order they were posted.
 */
public class AnalyticsAgent
{
  private String channel;
  private String appKey;
  private String currentActivity;
  private KeyValue appInfo;
  Object lock = new Object();
  private boolean trackActivities = true;
  private boolean trackLocation = true;
  /**
   * A resume within 30 s of the last pause continues the same session.
   */
  private long sessionTimeoutMillis = 30000L;
  /**
   * Set to 1 whenever a resume finds no network; initReportPolicy replaces it only while it is -1.
   */
  int reportPolicy = 1;

  private MessageCache cacheManager = null;
  private Handler handler;

  AnalyticsAgent()
  {
    HandlerThread localHandlerThread = new HandlerThread("StatsAgent");
    localHandlerThread.start();
    this.handler = new Handler(localHandlerThread.getLooper());
    this.cacheManager = new MessageCache(this.handler);
  }

  /**
   * Builds the hash input as timestamp, app key, then device hash; for example, millis 12345 and
   * key "k" give md5Upper("12345k" + md5Hex(deviceId)).
   */
  private String generateSessionId(Context context, String paramString, long paramLong)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(paramLong).append(paramString).append(Md5Util.md5Hex(DeviceInfo.getUniqueId(context)));
    return DeviceInfo.md5Upper(localStringBuilder.toString());
  }

  /**
   * Resets every per-session value in one commit. end_millis -1 marks the session as running.
   * Removing the location timestamp keeps an older location out of this session's end report.
   */
  private String startNewSession(Context context, String paramString, SharedPreferences paramSharedPreferences)
  {
    long l = System.currentTimeMillis();
    String str = generateSessionId(context, paramString, l);
    SharedPreferences.Editor localEditor = paramSharedPreferences.edit();
    localEditor.putString("session_id", str);
    localEditor.putLong("start_millis", l);
    localEditor.putLong("end_millis", -1L);
    localEditor.putLong("duration", 0L);
    localEditor.putString("activites", "");
    localEditor.remove("last_terminate_location_time");
    localEditor.commit();
    return str;
  }

  /**
   * Reads the ending session from prefs before anything is posted, so it must run before
   * startNewSession overwrites those keys. Duration is kept in ms and sent in whole seconds, e.g.
   * 65400 becomes 65.
   */
  private void reportLastEndSession(Context context, SharedPreferences paramSharedPreferences)
  {
    String str = paramSharedPreferences.getString("session_id", null);
    if (str == null)
    {
      Logger.info("StatsAgent", "first start app, so no sessionId.");
    }
    else
    {
      Long localLong = Long.valueOf(paramSharedPreferences.getLong("duration", 0L));
      JSONObject localJSONObject = new JSONObject();
      try
      {
        localJSONObject.put("s", str);
        localJSONObject.put("t", DeviceInfo.currentTimeSeconds());
        localJSONObject.put("d", localLong.longValue() / 1000L);
        putActivities(localJSONObject, paramSharedPreferences);
        putTrafficInfo(context, localJSONObject, paramSharedPreferences);
        // A location is attached only if a pause saved one during this session.
        if ((this.trackLocation) && (paramSharedPreferences.contains("last_terminate_location_time")))
        {
          localJSONObject.put("l", paramSharedPreferences.getFloat("lat", 0.0F));
          localJSONObject.put("n", paramSharedPreferences.getFloat("lng", 0.0F));
          localJSONObject.put("a", paramSharedPreferences.getFloat("alt", 0.0F));
          localJSONObject.put("g", paramSharedPreferences.getLong("gps_time", 0L));
        }
        this.handler.post(new ReportTask(this, context, localJSONObject, "t"));
      }
      catch (Exception localException)
      {
        Logger.error("StatsAgent", "Exception Ocurred in reportLastEndSession", localException);
      }
    }
  }

  private void putTrafficInfo(Context context, JSONObject localJSONObject, SharedPreferences paramSharedPreferences)
    throws JSONException
  {
    TimeRange trafficStats = getTrafficStats(context, paramSharedPreferences);
    if (trafficStats != null)
    {
      localJSONObject.put("dr", trafficStats.start);
      localJSONObject.put("ur", trafficStats.end);
    }
  }

  /**
   * The entries are stored as "[name,seconds]" joined by ';'. Each is parsed back into a
   * JSONArray, so one malformed entry throws and the caller drops the whole end report.
   */
  private void putActivities(JSONObject localJSONObject, SharedPreferences paramSharedPreferences)
    throws JSONException
  {
    if (this.trackActivities)
    {
      String str = paramSharedPreferences.getString("activites", "");
      if (!"".equals(str))
      {
        String[] arrayOfString = str.split(";");
        JSONArray localJSONArray = new JSONArray();
        for (int i = 0; i < arrayOfString.length; i++)
        {
          String str2 = arrayOfString[i];
          localJSONArray.put(new JSONArray(str2));
        }
        localJSONObject.put("ac", localJSONArray);
      }
    }
  }

  /**
   * end_millis -1 (running, or never paused) makes the gap about now + 1 ms, far over 30000. A
   * session that was never paused therefore counts as expired at the next resume.
   */
  private boolean isSessionExpired(SharedPreferences paramSharedPreferences)
  {
    long l = paramSharedPreferences.getLong("end_millis", -1L);
    return System.currentTimeMillis() - l > this.sessionTimeoutMillis;
  }

  /**
   * Returns received bytes in start and sent bytes in end, both counted since the previous call.
   * For example, stored down 1000 and current 1500 give start 500. Returns null on the first call,
   * when a counter is not positive, or when either difference is not positive.
   */
  private TimeRange getTrafficStats(Context context, SharedPreferences paramSharedPreferences)
  {
    TimeRange localTimeRange = null;
    try
    {
      if (Build.VERSION.SDK_INT >= 8)
      {
        int i = context.getApplicationInfo().uid;
        if (i != -1)
        {
          long l1 = TrafficStats.getUidRxBytes(i);
          long l2 = TrafficStats.getUidTxBytes(i);
          if ((l1 > 0L) && (l2 > 0L))
          {
            long l3 = paramSharedPreferences.getLong("traffics_up", -1L);
            long l4 = paramSharedPreferences.getLong("traffics_down", -1L);
            SharedPreferences.Editor localEditor = paramSharedPreferences.edit();
            // Saved before the comparison, so the next call measures from here even when nothing
            // is returned.
            localEditor.putLong("traffics_up", l2).putLong("traffics_down", l1).commit();
            // Only report the difference since the previously stored counters
            if ((l3 > 0L) && (l4 > 0L))
            {
              long l5 = l1 - l4;
              long l6 = l2 - l3;
              if ((l5 > 0L) && (l6 > 0L))
              {
                localTimeRange = new TimeRange();
                localTimeRange.start = l5;
                localTimeRange.end = l6;
              }
            }
          }
        }
      }
      else
      {
        Logger.info("StatsAgent", "sdk less than 2.2 not support TrafficStats.");
      }
    }
    catch (Exception localException)
    {
      Logger.error("StatsAgent", "Exception Ocurred in getUpDownOfTraffice", localException);
    }
    return localTimeRange;
  }

  /**
   * Keeps the session id and the duration so far; only the running interval restarts.
   */
  private String continueSession(SharedPreferences paramSharedPreferences)
  {
    SharedPreferences.Editor localEditor = paramSharedPreferences.edit();
    localEditor.putLong("start_millis", System.currentTimeMillis());
    localEditor.putLong("end_millis", -1L);
    localEditor.commit();
    return paramSharedPreferences.getString("session_id", null);
  }

  private void reportNewSession(Context context, String paramString)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("s", paramString);
      localJSONObject.put("t", DeviceInfo.currentTimeSeconds());
      if (this.trackLocation)
      {
        Location location = DeviceInfo.getLastLocation(context);
        if (location != null)
        {
          localJSONObject.put("n", location.getLongitude());
          localJSONObject.put("l", location.getLatitude());
          localJSONObject.put("a", location.getAltitude());
          localJSONObject.put("g", location.getTime());
        }
      }
      this.handler.post(new ReportTask(this, context, localJSONObject, "l"));
    } catch (JSONException e) {
      Logger.error("StatsAgent", "json error in reportNewSession", e);
    }
  }

  /**
   * The location timestamp written here is what lets reportLastEndSession attach this location.
   */
  private void saveLastLocation(Context context, SharedPreferences paramSharedPreferences)
  {
    if (this.trackLocation)
    {
      Location location = DeviceInfo.getLastLocation(context);
      if (location != null)
      {
        SharedPreferences.Editor localEditor = paramSharedPreferences.edit();
        localEditor.putFloat("lng", (float)location.getLongitude()).putFloat("lat", (float)location.getLatitude()).putFloat("alt", (float)location.getAltitude()).putLong("gps_time", location.getTime()).putLong("last_terminate_location_time", System.currentTimeMillis()).commit();
      }
    }
  }

  private String getAppKey(Context context)
  {
    return this.appKey == null ? DeviceInfo.getAppKey(context) : this.appKey;
  }

  /**
   * The channel is cached after the first lookup and cut to 20 characters. An invalid value
   * throws; getHeaderInfo catches that and returns null, so nothing is sent.
   */
  private String getChannel(Context context) throws Exception
  {
    if (this.channel == null)
      this.channel = DeviceInfo.getChannel(context);
    if (!DeviceInfo.isValidIdentifier(this.channel))
    {
      throw new Exception("The value of channel is illegal.");
    }
    if (this.channel.length() > 20)
      this.channel = this.channel.substring(0, 20);
    return this.channel;
  }

  /**
   * Runs on the handler thread. On expiry the steps run in order: end report for the old session,
   * then new id, then start report.
   */
  final synchronized void onResume2(Context context)
  {
    if (context == null)
    {
      Logger.error("StatsAgent", "unexpected null context in onResume.");
    }
    else
    {
      String str1 = getAppKey(context);
      if (TextUtils.isEmpty(str1))
      {
        Logger.error("StatsAgent", "Appkey is null, empty or incorrent.");
      }
      else
      {
        // Recorded so onPause2 accepts only a pause from the same class.
        this.currentActivity = context.getClass().getName();
        if (!DeviceInfo.isNetworkConnected(context))
          setReportPolicy(1);
        SharedPreferences localSharedPreferences = PrefsStore.getStatePrefs(context);
        if (isSessionExpired(localSharedPreferences))
        {
          initReportPolicy(context);
          reportLastEndSession(context, localSharedPreferences);
          String str2 = startNewSession(context, str1, localSharedPreferences);
          reportNewSession(context, str2);
          Logger.info("StatsAgent", "Start new session: " + str2);
        }
        else
        {
          Logger.info("StatsAgent", "Continue current session: " + continueSession(localSharedPreferences));
        }
      }
    }
  }

  /**
   * Returns null when the app key is empty or any lookup throws; a null header stops the send.
   * Optional fields are added only when present: "m" if the MAC is non-empty, gender and age
   * unless -1, ids unless empty, "rt" unless 0.
   */
  private JSONObject getHeaderInfo(Context context) {
    JSONObject localObject = null;
    JSONObject localJSONObject = new JSONObject();
    String str1 = DeviceInfo.getUniqueId(context);
    String str2 = getAppKey(context);
    if (TextUtils.isEmpty(str2)) {
      Logger.error("StatsAgent", "Appkey is null, empty or incorrent.");
    } else {
      try {
        localJSONObject.put("pk", DeviceInfo.getPackageName(context));
        localJSONObject.put("d", str1);
        String str3 = DeviceInfo.getMacAddress2(context);
        if (!TextUtils.isEmpty(str3))
          localJSONObject.put("m", str3);
        localJSONObject.put("dm", Build.MODEL);
        localJSONObject.put("ak", str2);
        localJSONObject.put("ch", getChannel(context));
        localJSONObject.put("av", DeviceInfo.getVersionName(context));
        localJSONObject.put("vo", DeviceInfo.getVersionCode(context));
        localJSONObject.put("st", "Android");
        localJSONObject.put("sv", AgentFacade.getSdkVersion());
        localJSONObject.put("o", "Android");
        localJSONObject.put("ov", Build.VERSION.RELEASE);
        localJSONObject.put("t", DeviceInfo.getTimeZoneOffset(context));
        localJSONObject.put("cn", DeviceInfo.getCountry(context));
        localJSONObject.put("l", DeviceInfo.getLanguage(context));
        localJSONObject.put("r", DeviceInfo.getResolution(context));

        // Element 0 is the type; element 1 is sent only when the type is not Wi-Fi.
        String[] arrayOfString = DeviceInfo.getNetworkType(context);
        if (arrayOfString != null)
        {
          if (!arrayOfString[0].equals("Wi-Fi"))
          {
            localJSONObject.put("a", arrayOfString[0]);
            localJSONObject.put("ab", arrayOfString[1]);
          }
          else
          {
            localJSONObject.put("a", arrayOfString[0]);
          }
        }
        else
        {
          localJSONObject.put("a", "Unknown");
        }

        localJSONObject.put("ca", DeviceInfo.getOperatorName(context));
        localJSONObject.put("c", DeviceInfo.readCpuInfo());

        if (this.appInfo != null)
        {
          if (!TextUtils.isEmpty(this.appInfo.key)) {
            localJSONObject.put("gv", this.appInfo.key);
          }
          if (!TextUtils.isEmpty(this.appInfo.value)) {
            localJSONObject.put("gr", this.appInfo.value);
          }
        }

        SharedPreferences userPref = PrefsStore.getUserPrefs(context);
        if (userPref.getInt("gender", -1) != -1) {
          localJSONObject.put("s", userPref.getInt("gender", -1));
        }
        if (userPref.getInt("age", -1) != -1) {
          localJSONObject.put("e", userPref.getInt("age", -1));
        }
        if (!"".equals(userPref.getString("user_id", ""))) {
          localJSONObject.put("i", userPref.getString("user_id", ""));
        }
        if (!"".equals(userPref.getString("id_source", ""))) {
          localJSONObject.put("u", URLEncoder.encode(userPref.getString("id_source", "")));
        }

        SharedPreferences statePref = PrefsStore.getStatePrefs(context);
        long rt = statePref.getLong("rt", 0L);
        if (rt != 0L) {
          localJSONObject.put("rt", rt);
        }

        localObject = localJSONObject;
      }
      catch (Exception localException) {
        Logger.error("StatsAgent", "Exception occurred in getHeaderInfo", localException);
      }
    }
    return localObject;
  }

  /**
   * Adds the time since resume to duration and appends an activity entry. For example, start 10000
   * and now 25500 give 15500 ms and the entry "[Main,15]". Setting start_millis to -1 makes a
   * second pause without a resume fail the check below. end_millis starts the 30 s timeout window.
   */
  final synchronized void onPause2(Context context)
  {
    if (context == null)
    {
      Logger.error("StatsAgent", "unexpected null context in onPause.");
    }
    else
    {
      String str = getAppKey(context);
      if (TextUtils.isEmpty(str))
      {
        Logger.error("StatsAgent", "Appkey is null, empty or incorrent.");
      }
      else
      {
        if (!context.getClass().getName().equals(this.currentActivity)) {
          Logger.error("StatsAgent", "onPause() called without or before onResume().");
        } else {
          SharedPreferences localSharedPreferences = PrefsStore.getStatePrefs(context);
          long l1 = localSharedPreferences.getLong("start_millis", -1L);
          if (l1 == -1L)
          {
            Logger.error("StatsAgent", "onPause() called before onResume");
          }
          else
          {
            long l2 = System.currentTimeMillis();
            long l3 = l2 - l1;
            long l4 = localSharedPreferences.getLong("duration", 0L);
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            localEditor.putLong("start_millis", -1L);
            localEditor.putLong("end_millis", l2);
            localEditor.putLong("duration", l4 + l3);
            if (this.trackActivities) {
              String str2 = localSharedPreferences.getString("activites", "");
              if (!"".equals(str2)) {
                str2 = str2 + ";";
              }
              localEditor.putString("activites", str2 + "[" + this.currentActivity + ',' + l3 / 1000L + "]");
            }
            localEditor.commit();
          }
          // Runs even when start_millis was -1.
          saveLastLocation(context, localSharedPreferences);
          flushCache(context);
        }
      }
    }
  }

  private synchronized void flushCache(Context context)
  {
    this.cacheManager.flush(context);
  }

  void setReportPolicy(int paramInt)
  {
    this.reportPolicy = paramInt;
  }

  void resume(Context context)
  {
    this.handler.post(new ResumeTask(this, context));
  }

  /**
   * Wraps the message as {"h": header, "b": body}. Nothing is posted when the header or body is
   * missing or canSend is false.
   */
  protected void sendMessage(Context context, JSONObject paramJSONObject, String paramString)
  {
    try
    {
      JSONObject localJSONObject = editReportMessage(context, paramJSONObject, paramString);
      if ((localJSONObject != null) && (!localJSONObject.isNull("b")) && canSend(context, paramString))
      {
        final String url = AgentFacade.reportUrl;
        int i = HttpSender.postJson(context, localJSONObject, url);
        // Both accepted and refused requests drop the cache; other results keep the body for later
        if ((i == 200) || (i == 400))
        {
          CacheStore.clearMessages(context);
          if (i == 200)
            Logger.info("StatsAgent", "send applog succeed.");
          else
            Logger.info("StatsAgent", "send applog refused by server.");
        }
        else
        {
          Logger.info("StatsAgent", "send applog failed.");
          CacheStore.saveMessages(context, localJSONObject.optJSONObject("b"));
        }
      }
    }
    catch (Exception localException)
    {
      Logger.error("StatsAgent", "Exception occurred in sendMessage.", localException);
    }
  }

  /**
   * False when offline, and also for type "e".
   */
  boolean canSend(Context context, String paramString)
  {
    boolean bool = false;
    if (!DeviceInfo.isNetworkConnected(context))
      Logger.info("StatsAgent", "Network is unavailable");
    else if (!"e".equals(paramString))
      bool = true;
    return bool;
  }

  /**
   * Merges queued events into the stored message and appends this message under its type key. Type
   * "f" appends nothing and returns null when there is nothing cached. A JSONException also clears
   * the stored messages.
   */
  JSONObject editReportMessage(Context context, JSONObject paramJSONObject, String paramString)
  {
    JSONObject localObject = null;
    try
    {
      JSONObject localJSONObject1 = this.cacheManager.buildCacheMessage(context);
      if ("f".equals(paramString))
      {
        if ((localJSONObject1 == null) || (localJSONObject1.length() == 0))
        {
          Logger.info("StatsAgent", "No cache message to flush.");
          return localObject;
        }
      }
      else
      {
        if (localJSONObject1 == null) {
          localJSONObject1 = new JSONObject();
        }
        if (localJSONObject1.isNull(paramString))
        {
          JSONArray localJSONArray = new JSONArray();
          localJSONArray.put(paramJSONObject);
          localJSONObject1.put(paramString, localJSONArray);
        }
        else
        {
          JSONArray localJSONArray = localJSONObject1.getJSONArray(paramString);
          localJSONArray.put(paramJSONObject);
        }
      }
      JSONObject localJSONObject2 = getHeaderInfo(context);
      if (localJSONObject2 != null)
      {
        JSONObject localJSONObject3 = new JSONObject();
        localJSONObject3.put("h", localJSONObject2);
        localJSONObject3.put("b", localJSONObject1);
        localObject = localJSONObject3;
      }
    }
    catch (JSONException e) {
      Logger.error("StatsAgent", "json error in editReportMessage.", e);
      CacheStore.clearMessages(context);
    }
    catch (Exception e)
    {
      Logger.error("StatsAgent", "Exception occurred in editReportMessage.", e);
    }
    return localObject;
  }

  void pause(Context context)
  {
    this.handler.post(new PauseTask(this, context));
  }

  /**
   * Uses the stored online policy if one was saved, otherwise 1.
   */
  int getReportPolicy(Context context)
  {
    SharedPreferences onlineSettingPrefs = PrefsStore.getOnlineSettingPrefs(context);
    return onlineSettingPrefs.getInt("playdata_net_report_policy", -1) != -1
        ? onlineSettingPrefs.getInt("playdata_net_report_policy", 1) : 1;
  }

  void initReportPolicy(Context context)
  {
    if (this.reportPolicy == -1)
      this.reportPolicy = getReportPolicy(context);
  }

}
