package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.pokercity.xianmoOL.mi.R;
import com.eldato.engine.GameUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The activity web page from the city: entering it reads the page addresses from the game's data
 * (wapaddress.txt) and fetches the server's activity count into the reminders; the activity
 * screen's query opens the page with the server and the role in its address.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class WapPageJobTest {

    private GameHarness game;

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void theQueryOpensThePageOfThisServerAndRole() throws Exception {
        game = new GameHarness().launch();
        game.server.putFile("wapcount", "{\"msg\":2}".getBytes(StandardCharsets.UTF_8));
        String page = game.server.fileUrl("wap?");
        // the table's addresses stand under the server list's host:port/
        String addresses = "address:\nfiles/wap?\nfiles/wap?\nend\ncountaddress:\nfiles/wapcount?\nfiles/wapcount?\nend\n";
        assertTrue(GameUtil.writeFile(addresses.getBytes(StandardCharsets.UTF_8), GameUtil.getRootPath() + "/data/wapaddress.txt"));
        assertTrue("the city loads and runs", game.enterCity());
        assertTrue("the server's activity count is kept",
                game.framesUntil(() -> ActitivitisesWap.remindData.contains("[1,2]"), 100));
        assertTrue(new File(GameUtil.getRootPath() + "/data/active.txt").isFile());

        game.tapFunction(75);
        Intent opened = shadowOf(game.activity.get()).getNextStartedActivity();
        assertEquals(ActitivitisesWap.class.getName(), opened.getComponent().getClassName());
        ActitivitisesWap wap = Robolectric.buildActivity(ActitivitisesWap.class, opened).setup().get();
        String url = shadowOf((WebView) wap.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(page + "about=false&serverId=1&"));
        assertTrue(url, url.endsWith("&playerName=" + java.net.URLEncoder.encode("青云", "UTF-8")));
    }
}
