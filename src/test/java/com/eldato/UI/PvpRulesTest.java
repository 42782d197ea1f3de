package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pvp rules: when the arena takes challenges, what one costs, when its daily reward can be claimed, which
 * contest area a sign-up lands in, and a refused guess.
 */
@RunWith(RobolectricTestRunner.class)
public class PvpRulesTest {

    private ArenaScreen arena;

    @Before
    public void setUp() {
        GameUtil.setContext(RuntimeEnvironment.getApplication());
        UiRoot.init(RuntimeEnvironment.getApplication(), 800, 480);
        UiRoot.getInstance().clear();
        AttributeNames role = new AttributeNames(new JSONObject(), 1, 0);
        role.setLevel(10);
        GameData.getInstance().teamRoles = new AttributeNames[] { role };
        GameData.selfIndex = 0;
        arena = ArenaScreen.getInstance(RuntimeEnvironment.getApplication());
        arena.opponentIds = new int[] { 7001 };
        arena.opponentRanks = new int[] { 1 };
        ArenaScreen.skipChallengeConfirm = false;
    }

    @After
    public void tearDown() {
        UiRoot.getInstance().clear();
        GameData.serverTimeOffset = 0;
    }

    /** Sets the client's server clock to that time of the server's day. */
    private static void serverTimeAt(int hour, int minute, int second) {
        long now = System.currentTimeMillis();
        long at = CommonUtil.startOfDay(now) + ((hour * 60L + minute) * 60L + second) * 1000L;
        GameData.serverTimeOffset = now - at;
    }

    @Test
    public void theArenaTakesNoChallengeWhileTheDailyRewardIsCounted() {
        serverTimeAt(20, 5, 0);
        assertFalse(arena.isOutsideWindow(20, 15));
        GameData.getInstance().jjcAmount = 15;
        new ChallengeListener(arena, 0).onClick(null);
        assertFalse("no challenge is sent", arena.waitingForServer);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);

        serverTimeAt(20, 15, 1);
        assertTrue(arena.isOutsideWindow(20, 15));
        serverTimeAt(19, 59, 59);
        assertTrue(arena.isOutsideWindow(20, 15));
    }

    @Test
    public void withoutFreeChallengesAChallengeAsksFirstOrNeedsFiveGold() {
        serverTimeAt(21, 0, 0);
        GameData.getInstance().jjcAmount = 0;
        new ChallengeListener(arena, 0).onClick(null);
        MessageBox ask = (MessageBox) UiRoot.getInstance().getTopDialog();
        assertTrue("the player is asked before paying", ask.isQuestion());
        assertFalse(arena.waitingForServer);

        UiRoot.getInstance().clear();
        ArenaScreen.skipChallengeConfirm = true;
        new ChallengeListener(arena, 0).onClick(null);
        MessageBox refused = (MessageBox) UiRoot.getInstance().getTopDialog();
        assertFalse("too little gold: only told so", refused.isQuestion());
        assertFalse(arena.waitingForServer);
    }

    @Test
    public void withNoRewardWaitingTheClaimOnlyTellsTheTimeToTheNext() {
        GameData.getInstance().jjcAwardHave = false;
        GameData.getInstance().jjcTimer = new com.eldato.XianMo_OL.Countdown(DialogManager.getInstance(), 3600000L, null);
        new RewardCheckListener(arena).onClick(null);
        assertFalse("nothing is claimed", arena.waitingForServer);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
    }

    @Test
    public void aRefusedGuessIsShownAndKeepsNoGuess() {
        CrossServerContestView view = CrossServerContestView.getInstance(RuntimeEnvironment.getApplication());
        CrossServerContestView.guessRecords = null;
        view.waitingResponse = true;
        StrideFightResponseListener refused = new StrideFightResponseListener(view);
        refused.opponentId = 7001;
        refused.onText(3102, 1, "本轮您已竞猜");
        assertEquals(null, CrossServerContestView.guessRecords);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertFalse(view.waitingResponse);
    }

    @Test
    public void eachAreaButtonSignsUpInItsOwnArea() {
        CrossServerMenu.setMode(76);
        CrossServerMenu menu = CrossServerMenu.getOrCreate(RuntimeEnvironment.getApplication());
        GameData.getInstance().areaSignupCounts = null;
        CrossServerContestView.signupEnd = Long.MAX_VALUE; // sign-up is open
        // the picker's four buttons name areas 0 to 3, as the sign-up counts and the joined area do
        menu.area = -1;
        new FourthAreaListener(menu).onClick(null);
        assertEquals(3, menu.area);
        new CrossServerHttpListener(menu).onText(3101, 0, "");
        assertTrue(GameData.getInstance().teamRoles[0].joined);
        assertEquals(3, GameData.getInstance().teamRoles[0].joinedArea);
        assertEquals(1, GameData.getInstance().areaSignupCounts[3][0]);
        new FirstAreaListener(menu).onClick(null);
        assertEquals(0, menu.area);
    }
}
