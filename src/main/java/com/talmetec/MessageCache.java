/*
 * Collects events for the report body. buildCacheMessage loads the stored cache from CacheStore,
 * appends pending events under "e" with the current session id, and clears the pending list. flush
 * writes that merged body back through CacheStore when events are pending.
 */
package com.talmetec;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talmetec.agent.CacheStore;
import com.fendavel.agent.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCache
{
  private Handler handler;
  private HashMap extraCacheA;
  private HashMap extraCacheB;
  /**
   * Drained only in buildCacheMessage, and only when a session id exists.
   */
  private List<JSONObject> pendingMessages = null;

  MessageCache(Handler paramHandler)
  {
    this.handler = paramHandler;
    this.pendingMessages = new ArrayList();
    this.extraCacheA = new HashMap();
    this.extraCacheB = new HashMap();
  }

  private int pendingCount()
  {
    return this.pendingMessages.size();
  }

  private void sendPending(Context context)
  {
    int count = pendingCount();
    if (count > 0)
    {
      // With no pending events nothing is written, so the stored cache stays as it is.
      CacheStore.saveMessages(context, buildCacheMessage(context));
    }
  }

  void flush(Context context)
  {
    sendPending(context);
  }

  /**
   * Synchronized so merging and clearing the pending list happen as one step. Any exception is
   * printed and the object built so far is returned.
   */
  public synchronized JSONObject buildCacheMessage(Context context)
  {
    JSONObject localObject = CacheStore.loadMessages(context);
    if (this.pendingMessages.size() > 0)
      try
      {
        String str = PrefsStore.getStatePrefs(context).getString("session_id", null);
        // Pending events are only attached when a session is known
        if (!TextUtils.isEmpty(str))
        {
          if (localObject == null)
            localObject = new JSONObject();
          JSONArray localJSONArray;
          if (localObject.isNull("e"))
          {
            localJSONArray = new JSONArray();
            localObject.put("e", localJSONArray);
          }
          else
          {
            localJSONArray = localObject.getJSONArray("e");
          }
          for (int i = 0; i < this.pendingMessages.size(); i++)
          {
            JSONObject localJSONObject = (JSONObject)this.pendingMessages.get(i);
            // Each event gets the session id that is current at merge time, not the one from when
            // it was recorded.
            localJSONObject.put("s", str);
            localJSONArray.put(localJSONObject);
          }
          this.pendingMessages.clear();
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    return localObject;
  }
}
