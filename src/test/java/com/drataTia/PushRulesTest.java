/*
 * Each test builds the intent GexinSdkMsgReceiver would get, with action 10001 and a
 * pipe-separated UTF-8 payload, calls onReceive directly, and takes a notification under id 4387
 * to mean the message passed. The sums from addMoney and the marks from markServerTime stay in
 * place between calls within a test, so each test's order of steps decides what the later checks
 * expect. The tag test runs TagSetupTask on its own thread and interrupts it so the test does not
 * wait out its delay.
 */
package com.drataTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.SdkMainService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules a pushed message passes before it is shown (its kind's condition, then the server it
 * names), and the device tag that the client id's arrival sets once.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    private Application context;
    private NotificationManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private boolean shown(String payload) {
        // Clearing first keeps a notification from an earlier payload from counting as this one
        // shown.
        manager.cancelAll();
        Intent push = new Intent();
        push.putExtra("action", 10001);
        push.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        new GexinSdkMsgReceiver().onReceive(context, push);
        return shadowOf(manager).getNotification(4387) != null;
    }

    @Test
    public void aPayMessageNeedsTheRechargedSumInItsRange() {
        assertFalse(shown("3|1|t|t|c|100,500|0"));
        // The sums add up: these two calls leave 120 recharged, and the call after them raises it
        // to 520.
        GexinSdkMsgReceiver.addMoney(context, 60);
        GexinSdkMsgReceiver.addMoney(context, 60);
        assertTrue("120 lies in 100..500", shown("3|1|t|t|c|100,500|0"));
        GexinSdkMsgReceiver.addMoney(context, 400);
        assertFalse("520 is past it", shown("3|1|t|t|c|100,500|0"));
        assertFalse("a range needs two bounds", shown("3|1|t|t|c|100|0"));
    }

    @Test
    public void aMessageForAServerNeedsThatServerMarked() {
        // No server has been marked yet, so a message naming server 5 is dropped.
        assertFalse(shown("1|2|t|t|c|0|5"));
        GexinSdkMsgReceiver.markServerTime(context, 5);
        assertTrue(shown("1|2|t|t|c|0|5"));
        assertFalse("another server's message", shown("1|2|t|t|c|0|6"));
    }

    @Test
    public void aMessageWithoutItsSevenFieldsOrOfAnUnknownKindIsDropped() {
        // Six fields are one short, so the kind and server rules never run.
        assertFalse(shown("1|2|t|t|c|0"));
        assertFalse(shown("9|2|t|t|c|0|0"));
        assertTrue(shown("1|2|t|t|c|0|0"));
    }

    @Test
    public void theTagIsThePackageAndIsSetOnceThePushServiceRuns() throws Exception {
        // With no SdkMainService created yet, the task finishes without setting bolHave.
        runTagTask();
        assertFalse("no push service: no tag", context.getSharedPreferences("bolHave", 0).getBoolean("bolHave", false));

        Robolectric.buildService(SdkMainService.class).create();
        runTagTask();
        assertTrue(context.getSharedPreferences("bolHave", 0).getBoolean("bolHave", false));
        assertEquals(Collections.singleton(context.getPackageName()),
                context.getSharedPreferences("push_stand_in", 0).getStringSet("tags", null));
    }

    /** The tag task waits 20 s before it sets the tag; an interrupt ends the wait. */
    private void runTagTask() throws InterruptedException {
        Thread t = new Thread(new TagSetupTask(new GexinSdkMsgReceiver(), context, "cid"));
        t.start();
        t.interrupt();
        // The five-second bound makes a task that ignores the interrupt fail the next assertion
        // instead of blocking the test run.
        t.join(5000);
        assertFalse(t.isAlive());
    }
}
