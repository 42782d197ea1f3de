/*
 * Follows the analytics report through the launched game. After MainActivity resumes, frames run
 * until SdkEndpoints holds a stats report. That report's session id and app key are checked
 * against the state store, and the cache must then be empty. A second test clears the report URL
 * and sends a message directly, so the message must land in CacheStore.
 */
package com.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.SdkEndpoints;
import com.fendavel.agent.PrefsStore;
import com.talmetec.agent.CacheStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The analytics job from the start: MainActivity's resume starts the agent's session and its report
 * reaches the receiver at the report address (the stand-in's, on loopback); its pause records the
 * session's time. Without a receiver the report stays in the cache.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class AnalyticsJobTest {

    private GameHarness game;

    @After
    public void tearDown() {
        // Only the first test launches a harness; the null check lets tearDown also run after the
        // second test.
        if (game != null)
            game.close();
    }

    @Test
    public void theGameSessionIsReportedAndItsPauseRecorded() throws Exception {
        game = new GameHarness().launch();
        SdkEndpoints receiver = SdkEndpoints.of(game.server);
        // Polls for up to 150 frames until the receiver has recorded its first stats report.
        assertTrue("the session's report arrives", game.framesUntil(() -> !receiver.stats().isEmpty(), 150));
        Activity main = game.activity.get();
        SharedPreferences state = PrefsStore.getStatePrefs(main);
        JSONObject report = new JSONObject(receiver.stats().get(0));
        // The first start entry in the sent report carries the same session id the agent stored on
        // resume.
        assertEquals(state.getString("session_id", null), report.getJSONObject("b").getJSONArray("l").getJSONObject(0).getString("s"));
        assertEquals("xianmo_stats_key", report.getJSONObject("h").getString("ak"));
        assertNull("sent: nothing stays cached", CacheStore.loadMessages(main));

        // Pausing through the activity controller calls the agent's pause; frames then run until
        // the activity's class name appears among the recorded screens.
        game.activity.pause();
        assertTrue("the pause records the screen's time",
                game.framesUntil(() -> state.getString("activites", "").contains(main.getClass().getName()), 60));
    }

    @Test
    public void aReportThatCannotBeSentStaysCached() throws Exception {
        // With the report URL cleared, the send has nowhere to go, so the message should be kept
        // in the cache.
        AgentFacade.setReportUrl(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsAgent agent = new AnalyticsAgent();
        agent.sendMessage(activity, new JSONObject().put("s", "x1"), "l");
        JSONObject cached = CacheStore.loadMessages(activity);
        assertNotNull(cached);
        assertEquals("x1", cached.getJSONArray("l").getJSONObject(0).getString("s"));
    }
}
