/*
 * Tests AnalyticsAgent's sessions, kept in PrefsStore's state preferences, and CacheStore's one
 * cached JSON message. onResume2 stores a session id and sets end_millis to -1. onPause2 adds to
 * duration, sets start_millis to -1 and records the screen. A resume after end_millis is over 30 s
 * old starts a new session with duration 0. editReportMessage puts the cached list first under the
 * report type, with the new entry after it. CacheStore reads an absent, empty or unparsable cache
 * as null.
 */
package com.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fendavel.agent.PrefsStore;
import com.talmetec.agent.CacheStore;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The analytics agent's sessions (resume, pause, the 30 s continuation) and the report cache that
 * keeps what could not be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAgentTest {

    @Test
    public void aResumeStartsASessionAndItsPauseRecordsTheTimeAndTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsAgent agent = new AnalyticsAgent();
        SharedPreferences state = PrefsStore.getStatePrefs(activity);

        agent.onResume2(activity);
        String session = state.getString("session_id", null);
        assertNotNull(session);
        assertEquals(-1L, state.getLong("end_millis", 0L));

        // The 20 ms sleep gives the pause a known lower bound, so the duration it adds must be at
        // least 20.
        Thread.sleep(20);
        agent.onPause2(activity);
        assertTrue(state.getLong("duration", 0L) >= 20);
        assertEquals(-1L, state.getLong("start_millis", 0L));
        // After one pause, the stored screen record is exactly the class name and 0 in brackets.
        assertEquals("[" + Activity.class.getName() + ",0]", state.getString("activites", ""));

        // back within 30 s: the same session goes on
        agent.onResume2(activity);
        assertEquals(session, state.getString("session_id", null));
    }

    @Test
    public void aResumeAfterTheTimeoutStartsANewSession() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsAgent agent = new AnalyticsAgent();
        SharedPreferences state = PrefsStore.getStatePrefs(activity);
        agent.onResume2(activity);
        agent.onPause2(activity);
        String first = state.getString("session_id", null);

        // Backdating end_millis by 31 s, one second past the 30 s limit, makes the next resume
        // treat the session as timed out without waiting.
        state.edit().putLong("end_millis", System.currentTimeMillis() - 31000L).commit();
        agent.onResume2(activity);
        assertNotEquals(first, state.getString("session_id", null));
        // The -1 default shows that the new session wrote duration and reset it to 0.
        assertEquals(0L, state.getLong("duration", -1L));
    }

    @Test
    public void aPauseWithoutItsResumeChangesNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsAgent agent = new AnalyticsAgent();
        // Pausing an agent that was never resumed writes no end_millis to the state store.
        agent.onPause2(activity);
        assertFalse(PrefsStore.getStatePrefs(activity).contains("end_millis"));
    }

    @Test
    public void aReportJoinsTheCachedMessageUnderItsType() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The cache starts with one earlier entry under type l.
        CacheStore.saveMessages(context, new JSONObject().put("l", new JSONArray().put(new JSONObject().put("s", "old"))));
        JSONObject message = new AnalyticsAgent().editReportMessage(context, new JSONObject().put("s", "new"), "l");
        // Body b holds the list for type l, with the cached entry first and the new one appended
        // after it.
        JSONArray starts = message.getJSONObject("b").getJSONArray("l");
        assertEquals(2, starts.length());
        assertEquals("old", starts.getJSONObject(0).getString("s"));
        assertEquals("new", starts.getJSONObject(1).getString("s"));
        // Header h carries the app key ak next to the merged body.
        assertNotNull(message.getJSONObject("h").getString("ak"));
    }

    @Test
    public void theCacheKeepsAMessageAndAnEmptyOneClearsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(CacheStore.loadMessages(context));
        CacheStore.saveMessages(context, new JSONObject().put("t", new JSONArray().put(1)));
        assertEquals(1, CacheStore.loadMessages(context).getJSONArray("t").getInt(0));
        // Saving an empty object clears the cache instead of storing it, so the next load gives
        // null.
        CacheStore.saveMessages(context, new JSONObject());
        assertNull(CacheStore.loadMessages(context));
    }

    @Test
    public void aDamagedCacheReadsAsNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CacheStore.saveMessages(context, new JSONObject().put("t", 1));
        // Overwrites every file in the app's files directory, which covers the cache file without
        // naming it.
        for (File f : context.getFilesDir().listFiles()) {
            FileOutputStream out = new FileOutputStream(f);
            out.write("{not json".getBytes("UTF-8"));
            out.close();
        }
        // Unparsable content reads as null rather than throwing.
        assertNull(CacheStore.loadMessages(context));
    }
}
