package com.eldato.XianMo_OL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldato.engine.GameUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules a copy's fight rests on: a wave's reply gives its battle's rolls, the last wave won clears it. */
@RunWith(RobolectricTestRunner.class)
public class BattleRulesTest {

    @Before
    public void setUp() {
        GameUtil.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aWavesReplyGivesTheRollsItsBattleIsPlayedWith() throws Exception {
        CopyMap copy = new CopyMap(101);
        copy.prepare();
        JSONObject reply = new JSONObject("{\"times\":2,\"random\":[7,55,3]}");
        copy.loadRound(reply, reply.getInt("times") - 1);
        // the wave counts from 1, its rolls are kept at index 1, where a replay finds them too
        assertArrayEquals(new int[] { 7, 55, 3 }, copy.getRoundIds(2));
        assertArrayEquals(new int[] { 7, 55, 3 }, copy.getRandoms(copy.replayIndex));
        assertNull("no rolls for a wave not fought", copy.getRoundIds(1));
        copy.loadRound(new JSONObject("{\"times\":1}"), 0);
        assertNull("a reply with no rolls leaves the battle its own", copy.getRoundIds(1));
    }

    @Test
    public void winningTheLastWaveClearsTheCopy() {
        CopyMap copy = new CopyMap(101);
        copy.prepare();
        assertEquals(2, copy.getKillTotal());
        copy.setWinCount(1);
        assertEquals(0, copy.getStatus());
        assertEquals(false, copy.getBattleParam(0));
        copy.setWinCount(2);
        assertEquals(2, copy.getStatus());
        assertEquals("the second wave is the copy's last", true, copy.getBattleParam(1));
    }
}
