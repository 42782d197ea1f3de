package com.drataTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.SdkEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk.push.client.core.config.ClientIdentity;

/**
 * The push job from the start: the push service that MainActivity starts reports the client id
 * to the push server, and the message that the server answers reaches GexinSdkMsgReceiver through
 * the manifest's broadcast and is shown as a notification.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class PushJobTest {

    private GameHarness game;

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void theClientIdIsReportedAndThePushedMessageIsNotified() throws Exception {
        game = new GameHarness();
        SdkEndpoints push = SdkEndpoints.of(game.server);
        push.queueMessage("1|7|开服活动|新服开启|快来领取奖励|0|0");
        game.launch();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("the pushed message is notified",
                game.framesUntil(() -> shadowOf(manager).getNotification(4387) != null, 150));

        assertEquals(ClientIdentity.getCid(), new JSONObject(push.reports().get(0)).getString("cid"));
        Notification shown = shadowOf(manager).getNotification(4387);
        assertNotNull(shown);
        assertEquals("开服活动", String.valueOf(shown.tickerText));
    }
}
