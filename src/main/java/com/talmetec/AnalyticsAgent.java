/*
 * Records app sessions and sends them as JSON reports. Resume and pause calls are posted as tasks
 * onto one background handler thread. There, onResume2 uses the stored end time to either continue
 * the session or close it and open a new one, and onPause2 adds the elapsed time and an activity
 * entry. Session state lives in the state SharedPreferences (session_id, start_millis, end_millis,
 * duration, activites, traffic counters, last location), which these steps share. Reports run as
 * ReportTask jobs that call sendMessage: editReportMessage merges the message into the cached body
 * and adds a device header, the result is posted to AgentFacade.reportUrl, and the body is cached
 * again when the send fails.
 */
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

public class AnalyticsAgent
{
  private String channel;
  private String appKey;
  private String currentActivity;
  private KeyValue appInfo;
  /**
   * ReportTask holds this monitor around sendMessage, so two report sends never overlap.
   */
  Object lock = new Object();
  private boolean trackActivities = true;
  private boolean trackLocation = true;
  /**
   * Gap in milliseconds between a pause and the next resume; a gap longer than this starts a new
   * session.
   */
  private long sessionTimeoutMillis = 30000L;
  /**
   * Set to 1 by onResume2 when there is no network; initReportPolicy reloads it from settings only
   * when it is -1.
   */
  int reportPolicy = 1;

  private MessageCache cacheManager = null;
  private Handler handler;

  AnalyticsAgent()
  {
    // One named background thread runs every posted ResumeTask, PauseTask and ReportTask in the
    // order they were posted, so session updates and sends are serialized.
    HandlerThread thread = new HandlerThread("StatsAgent");
    thread.start();
    this.handler = new Handler(thread.getLooper());
    this.cacheManager = new MessageCache(this.handler);
  }

  /**
   * Concatenates the start time, the app key and the MD5 hex of the device id, then hashes the
   * whole string with md5Upper. Ids therefore differ per start time on the same device.
   */
  private String generateSessionId(Context context, String appKey, long millis)
  {
    StringBuilder builder = new StringBuilder();
    builder.append(millis).append(appKey).append(Md5Util.md5Hex(DeviceInfo.getUniqueId(context)));
    return DeviceInfo.md5Upper(builder.toString());
  }

  private String startNewSession(Context context, String appKey, SharedPreferences prefs)
  {
    long now = System.currentTimeMillis();
    String sessionId = generateSessionId(context, appKey, now);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("session_id", sessionId);
    editor.putLong("start_millis", now);
    // An end of -1 marks the session as active until onPause2 writes a real end time.
    editor.putLong("end_millis", -1L);
    editor.putLong("duration", 0L);
    editor.putString("activites", "");
    // Dropping the location timestamp stops reportLastEndSession from sending a location that was
    // saved during an earlier session.
    editor.remove("last_terminate_location_time");
    editor.commit();
    return sessionId;
  }

  /**
   * Must run before startNewSession, which overwrites session_id, duration and activites. Builds a
   * "t" report with the duration in seconds, for example 95,400 ms gives 95. An exception thrown
   * while building it drops the whole report.
   */
  private void reportLastEndSession(Context context, SharedPreferences prefs)
  {
    String sessionId = prefs.getString("session_id", null);
    if (sessionId == null)
    {
      Logger.info("StatsAgent", "first start app, so no sessionId.");
    }
    else
    {
      Long duration = Long.valueOf(prefs.getLong("duration", 0L));
      JSONObject report = new JSONObject();
      try
      {
        report.put("s", sessionId);
        report.put("t", DeviceInfo.currentTimeSeconds());
        report.put("d", duration.longValue() / 1000L);
        putActivities(report, prefs);
        putTrafficInfo(context, report, prefs);
        // The location fields exist only when saveLastLocation ran on a pause after this session
        // started.
        if ((this.trackLocation) && (prefs.contains("last_terminate_location_time")))
        {
          report.put("l", prefs.getFloat("lat", 0.0F));
          report.put("n", prefs.getFloat("lng", 0.0F));
          report.put("a", prefs.getFloat("alt", 0.0F));
          report.put("g", prefs.getLong("gps_time", 0L));
        }
        this.handler.post(new ReportTask(this, context, report, "t"));
      }
      catch (Exception e)
      {
        Logger.error("StatsAgent", "Exception Ocurred in reportLastEndSession", e);
      }
    }
  }

  private void putTrafficInfo(Context context, JSONObject report, SharedPreferences prefs)
    throws JSONException
  {
    TimeRange trafficStats = getTrafficStats(context, prefs);
    if (trafficStats != null)
    {
      // TimeRange is reused as a pair here: start carries bytes received and end carries bytes
      // sent.
      report.put("dr", trafficStats.start);
      report.put("ur", trafficStats.end);
    }
  }

  private void putActivities(JSONObject report, SharedPreferences prefs)
    throws JSONException
  {
    if (this.trackActivities)
    {
      String stored = prefs.getString("activites", "");
      if (!"".equals(stored))
      {
        // Entries are stored by onPause2 as "[activity,seconds]" joined by ";". Each one is parsed
        // as a JSON array, and a parse failure throws out of the whole report.
        String[] entries = stored.split(";");
        JSONArray activities = new JSONArray();
        for (int i = 0; i < entries.length; i++)
        {
          String entry = entries[i];
          activities.put(new JSONArray(entry));
        }
        report.put("ac", activities);
      }
    }
  }

  private boolean isSessionExpired(SharedPreferences prefs)
  {
    long endMillis = prefs.getLong("end_millis", -1L);
    // While a session is active end_millis is -1, so now minus -1 always exceeds the timeout. A
    // resume with no pause before it therefore counts as expired. Otherwise, for example, a pause
    // at 10,000 and a resume at 35,000 gives 25,000, which is within 30,000, so the session
    // continues.
    return System.currentTimeMillis() - endMillis > this.sessionTimeoutMillis;
  }

  private TimeRange getTrafficStats(Context context, SharedPreferences prefs)
  {
    TimeRange traffic = null;
    try
    {
      if (Build.VERSION.SDK_INT >= 8)
      {
        int uid = context.getApplicationInfo().uid;
        if (uid != -1)
        {
          long rx = TrafficStats.getUidRxBytes(uid);
          long tx = TrafficStats.getUidTxBytes(uid);
          if ((rx > 0L) && (tx > 0L))
          {
            long lastTx = prefs.getLong("traffics_up", -1L);
            long lastRx = prefs.getLong("traffics_down", -1L);
            SharedPreferences.Editor editor = prefs.edit();
            // The current counters are stored before the comparison, so the next report measures
            // from this point. The first call finds -1 and returns null.
            editor.putLong("traffics_up", tx).putLong("traffics_down", rx).commit();
            // Only report the difference since the previously stored counters
            if ((lastTx > 0L) && (lastRx > 0L))
            {
              long rxDiff = rx - lastRx;
              long txDiff = tx - lastTx;
              // Non-positive deltas, for example after the counters reset to a lower value, yield
              // no traffic fields.
              if ((rxDiff > 0L) && (txDiff > 0L))
              {
                traffic = new TimeRange();
                traffic.start = rxDiff;
                traffic.end = txDiff;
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
    catch (Exception e)
    {
      Logger.error("StatsAgent", "Exception Ocurred in getUpDownOfTraffice", e);
    }
    return traffic;
  }

  /**
   * Keeps the session id, duration and activity list and only restarts the running interval.
   */
  private String continueSession(SharedPreferences prefs)
  {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("start_millis", System.currentTimeMillis());
    editor.putLong("end_millis", -1L);
    editor.commit();
    return prefs.getString("session_id", null);
  }

  private void reportNewSession(Context context, String sessionId)
  {
    JSONObject report = new JSONObject();
    try
    {
      report.put("s", sessionId);
      report.put("t", DeviceInfo.currentTimeSeconds());
      if (this.trackLocation)
      {
        Location location = DeviceInfo.getLastLocation(context);
        if (location != null)
        {
          report.put("n", location.getLongitude());
          report.put("l", location.getLatitude());
          report.put("a", location.getAltitude());
          report.put("g", location.getTime());
        }
      }
      // Sent as type "l". The location here is read live, unlike the saved location in the closing
      // "t" report.
      this.handler.post(new ReportTask(this, context, report, "l"));
    } catch (JSONException e) {
      Logger.error("StatsAgent", "json error in reportNewSession", e);
    }
  }

  private void saveLastLocation(Context context, SharedPreferences prefs)
  {
    if (this.trackLocation)
    {
      Location location = DeviceInfo.getLastLocation(context);
      if (location != null)
      {
        SharedPreferences.Editor editor = prefs.edit();
        // The timestamp key is what reportLastEndSession checks before it adds these coordinates.
        editor.putFloat("lng", (float)location.getLongitude()).putFloat("lat", (float)location.getLatitude()).putFloat("alt", (float)location.getAltitude()).putLong("gps_time", location.getTime()).putLong("last_terminate_location_time", System.currentTimeMillis()).commit();
      }
    }
  }

  private String getAppKey(Context context)
  {
    // An appKey field that was never set falls back to the value DeviceInfo reads for the context.
    return this.appKey == null ? DeviceInfo.getAppKey(context) : this.appKey;
  }

  private String getChannel(Context context) throws Exception
  {
    if (this.channel == null)
      this.channel = DeviceInfo.getChannel(context);
    // Validity is checked on the full value before truncation. An invalid channel throws, which
    // makes getHeaderInfo return null and blocks every report.
    if (!DeviceInfo.isValidIdentifier(this.channel))
    {
      throw new Exception("The value of channel is illegal.");
    }
    // For example, a 25-character channel is cut to its first 20 characters and cached in the
    // field.
    if (this.channel.length() > 20)
      this.channel = this.channel.substring(0, 20);
    return this.channel;
  }

  final synchronized void onResume2(Context context)
  {
    if (context == null)
    {
      Logger.error("StatsAgent", "unexpected null context in onResume.");
    }
    else
    {
      String key = getAppKey(context);
      if (TextUtils.isEmpty(key))
      {
        Logger.error("StatsAgent", "Appkey is null, empty or incorrent.");
      }
      else
      {
        this.currentActivity = context.getClass().getName();
        // Offline resumes force policy 1; the value is not read anywhere in this class.
        if (!DeviceInfo.isNetworkConnected(context))
          setReportPolicy(1);
        SharedPreferences prefs = PrefsStore.getStatePrefs(context);
        if (isSessionExpired(prefs))
        {
          initReportPolicy(context);
          // Closing the old session is queued before the new one's report, and the handler sends
          // them in that order.
          reportLastEndSession(context, prefs);
          String sessionId = startNewSession(context, key, prefs);
          reportNewSession(context, sessionId);
          Logger.info("StatsAgent", "Start new session: " + sessionId);
        }
        else
        {
          Logger.info("StatsAgent", "Continue current session: " + continueSession(prefs));
        }
      }
    }
  }

  /**
   * Returns null when the app key is missing or any step throws, for example an illegal channel.
   * Callers then build no report.
   */
  private JSONObject getHeaderInfo(Context context) {
    JSONObject result = null;
    JSONObject header = new JSONObject();
    String deviceId = DeviceInfo.getUniqueId(context);
    String key = getAppKey(context);
    if (TextUtils.isEmpty(key)) {
      Logger.error("StatsAgent", "Appkey is null, empty or incorrent.");
    } else {
      try {
        header.put("pk", DeviceInfo.getPackageName(context));
        header.put("d", deviceId);
        String mac = DeviceInfo.getMacAddress2(context);
        if (!TextUtils.isEmpty(mac))
          header.put("m", mac);
        header.put("dm", Build.MODEL);
        header.put("ak", key);
        header.put("ch", getChannel(context));
        header.put("av", DeviceInfo.getVersionName(context));
        header.put("vo", DeviceInfo.getVersionCode(context));
        header.put("st", "Android");
        header.put("sv", AgentFacade.getSdkVersion());
        header.put("o", "Android");
        header.put("ov", Build.VERSION.RELEASE);
        header.put("t", DeviceInfo.getTimeZoneOffset(context));
        header.put("cn", DeviceInfo.getCountry(context));
        header.put("l", DeviceInfo.getLanguage(context));
        header.put("r", DeviceInfo.getResolution(context));

        String[] networkType = DeviceInfo.getNetworkType(context);
        if (networkType != null)
        {
          // getNetworkType yields [type, subtype]. Wi-Fi sends only the type; any other network
          // also sends the subtype under "ab".
          if (!networkType[0].equals("Wi-Fi"))
          {
            header.put("a", networkType[0]);
            header.put("ab", networkType[1]);
          }
          else
          {
            header.put("a", networkType[0]);
          }
        }
        else
        {
          header.put("a", "Unknown");
        }

        header.put("ca", DeviceInfo.getOperatorName(context));
        header.put("c", DeviceInfo.readCpuInfo());

        if (this.appInfo != null)
        {
          if (!TextUtils.isEmpty(this.appInfo.key)) {
            header.put("gv", this.appInfo.key);
          }
          if (!TextUtils.isEmpty(this.appInfo.value)) {
            header.put("gr", this.appInfo.value);
          }
        }

        SharedPreferences userPref = PrefsStore.getUserPrefs(context);
        // User fields are added only when set: -1 or an empty string means absent.
        if (userPref.getInt("gender", -1) != -1) {
          header.put("s", userPref.getInt("gender", -1));
        }
        if (userPref.getInt("age", -1) != -1) {
          header.put("e", userPref.getInt("age", -1));
        }
        if (!"".equals(userPref.getString("user_id", ""))) {
          header.put("i", userPref.getString("user_id", ""));
        }
        if (!"".equals(userPref.getString("id_source", ""))) {
          // The id source is URL-encoded before it goes into the header.
          header.put("u", URLEncoder.encode(userPref.getString("id_source", "")));
        }

        SharedPreferences statePref = PrefsStore.getStatePrefs(context);
        long rt = statePref.getLong("rt", 0L);
        if (rt != 0L) {
          header.put("rt", rt);
        }

        result = header;
      }
      catch (Exception e) {
        Logger.error("StatsAgent", "Exception occurred in getHeaderInfo", e);
      }
    }
    return result;
  }

  /**
   * Pairs with onResume2. The context class must match the activity recorded on the last resume,
   * otherwise nothing is recorded or flushed.
   */
  final synchronized void onPause2(Context context)
  {
    if (context == null)
    {
      Logger.error("StatsAgent", "unexpected null context in onPause.");
    }
    else
    {
      String key = getAppKey(context);
      if (TextUtils.isEmpty(key))
      {
        Logger.error("StatsAgent", "Appkey is null, empty or incorrent.");
      }
      else
      {
        if (!context.getClass().getName().equals(this.currentActivity)) {
          Logger.error("StatsAgent", "onPause() called without or before onResume().");
        } else {
          SharedPreferences prefs = PrefsStore.getStatePrefs(context);
          long start = prefs.getLong("start_millis", -1L);
          // A start of -1 means the interval was already closed, for example by a second pause, so
          // no time is added. The location is still saved and the cache still flushed.
          if (start == -1L)
          {
            Logger.error("StatsAgent", "onPause() called before onResume");
          }
          else
          {
            long now = System.currentTimeMillis();
            long elapsed = now - start;
            long duration = prefs.getLong("duration", 0L);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("start_millis", -1L);
            editor.putLong("end_millis", now);
            editor.putLong("duration", duration + elapsed);
            if (this.trackActivities) {
              String activities = prefs.getString("activites", "");
              if (!"".equals(activities)) {
                activities = activities + ";";
              }
              // For example, a start at 5,000 and a pause at 17,500 add 12,500 ms to duration and
              // append "[com.x.Main,12]", with whole seconds truncated.
              editor.putString("activites", activities + "[" + this.currentActivity + ',' + elapsed / 1000L + "]");
            }
            editor.commit();
          }
          // Saves the location for the closing report of this session and writes pending events to
          // the cache store.
          saveLastLocation(context, prefs);
          flushCache(context);
        }
      }
    }
  }

  private synchronized void flushCache(Context context)
  {
    this.cacheManager.flush(context);
  }

  void setReportPolicy(int policy)
  {
    this.reportPolicy = policy;
  }

  void resume(Context context)
  {
    // Only posts the work; the session logic runs later on the handler thread.
    this.handler.post(new ResumeTask(this, context));
  }

  /**
   * A report is posted only when it has a body and canSend allows it; otherwise nothing is posted
   * or saved here.
   */
  protected void sendMessage(Context context, JSONObject message, String type)
  {
    try
    {
      JSONObject report = editReportMessage(context, message, type);
      // Both an accepted (200) and a refused (400) request drop the cache; other results keep the
      // body for later.
      if ((report != null) && (!report.isNull("b")) && canSend(context, type))
      {
        final String url = AgentFacade.reportUrl;
        int i = HttpSender.postJson(context, report, url);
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
          // The saved body already holds the new message merged with earlier cache, so the next
          // send retries all of it.
          CacheStore.saveMessages(context, report.optJSONObject("b"));
        }
      }
    }
    catch (Exception e)
    {
      Logger.error("StatsAgent", "Exception occurred in sendMessage.", e);
    }
  }

  /**
   * Returns true only when the network is connected and the type is not "e".
   */
  boolean canSend(Context context, String type)
  {
    boolean bool = false;
    if (!DeviceInfo.isNetworkConnected(context))
      Logger.info("StatsAgent", "Network is unavailable");
    else if (!"e".equals(type))
      bool = true;
    return bool;
  }

  /**
   * Loads the cached body and appends the message under its type key. For example, a cached body
   * {"t":[x]} with type "l" becomes {"t":[x],"l":[message]}. Type "f" adds nothing and sends only
   * the cache, returning null if the cache is empty.
   */
  JSONObject editReportMessage(Context context, JSONObject message, String type)
  {
    JSONObject result = null;
    try
    {
      JSONObject body = this.cacheManager.buildCacheMessage(context);
      if ("f".equals(type))
      {
        if ((body == null) || (body.length() == 0))
        {
          Logger.info("StatsAgent", "No cache message to flush.");
          return result;
        }
      }
      else
      {
        if (body == null) {
          body = new JSONObject();
        }
        if (body.isNull(type))
        {
          JSONArray messages = new JSONArray();
          messages.put(message);
          body.put(type, messages);
        }
        else
        {
          JSONArray messages = body.getJSONArray(type);
          messages.put(message);
        }
      }
      JSONObject header = getHeaderInfo(context);
      // Without a header no report is built, even though the message was merged into the body.
      if (header != null)
      {
        JSONObject report = new JSONObject();
        report.put("h", header);
        report.put("b", body);
        result = report;
      }
    }
    catch (JSONException e) {
      Logger.error("StatsAgent", "json error in editReportMessage.", e);
      // A JSON error while merging discards the stored cache.
      CacheStore.clearMessages(context);
    }
    catch (Exception e)
    {
      Logger.error("StatsAgent", "Exception occurred in editReportMessage.", e);
    }
    return result;
  }

  void pause(Context context)
  {
    // Like resume, queued behind any earlier tasks on the same thread.
    this.handler.post(new PauseTask(this, context));
  }

  /**
   * Returns the online-settings value when the key is present, and 1 when it is absent.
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
