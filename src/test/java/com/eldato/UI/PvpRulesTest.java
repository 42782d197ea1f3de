/*
 * Runs the arena, cross-server contest and melee rules by calling their listeners and response
 * handlers directly under Robolectric, with no live server. setUp gives each test one level-10
 * role as the player, one arena opponent and an empty dialog stack. serverTimeAt shifts
 * GameData.serverTimeOffset so the server clock reads a chosen time of today, and tearDown sets it
 * back to zero. Most tests read three signs: the top dialog is a MessageBox, a waiting flag stays
 * false so no request is pending, and static or GameData state changes as asserted. The screens
 * are singletons with much static state, so tests set the fields they read before acting.
 */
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
 * contest area a sign-up lands in, and a refused guess; which melee of the day is open, what a melee fight
 * brings, and a refused melee join.
 */
@RunWith(RobolectricTestRunner.class)
public class PvpRulesTest {

    /**
     * Reset through setUp, which gives it a one-entry opponent list before each test.
     */
    private ArenaScreen arena;

    @Before
    public void setUp() {
        // The context and an 800 by 480 UI root must exist before the arena singleton is fetched
        // below.
        GameUtil.setContext(RuntimeEnvironment.getApplication());
        UiRoot.init(RuntimeEnvironment.getApplication(), 800, 480);
        UiRoot.getInstance().clear();
        // A role built from an empty JSON object and raised to level 10 becomes the only team
        // member, and selfIndex 0 points at it; later tests read and change teamRoles[0].
        AttributeNames role = new AttributeNames(new JSONObject(), 1, 0);
        role.setLevel(10);
        GameData.getInstance().teamRoles = new AttributeNames[] { role };
        GameData.selfIndex = 0;
        arena = ArenaScreen.getInstance(RuntimeEnvironment.getApplication());
        // One opponent, id 7001 and rank 1, so a ChallengeListener for index 0 has someone to
        // challenge.
        arena.opponentIds = new int[] { 7001 };
        arena.opponentRanks = new int[] { 1 };
        // The flag is static and one test sets it true, so it is reset here to keep the confirm
        // question on by default.
        ArenaScreen.skipChallengeConfirm = false;
    }

    @After
    public void tearDown() {
        UiRoot.getInstance().clear();
        // serverTimeAt leaves a nonzero offset behind; clearing it keeps later tests that set no
        // clock on the device's own time.
        GameData.serverTimeOffset = 0;
    }

    /** Sets the client's server clock to that time of the server's day. */
    private static void serverTimeAt(int hour, int minute, int second) {
        long now = System.currentTimeMillis();
        // Worked example: for 20:05:00 the milliseconds past the day's start are ((20 * 60 + 5) *
        // 60 + 0) * 1000 = 72,300,000; the offset is now minus that instant, positive for earlier
        // times and negative for later ones.
        long at = CommonUtil.startOfDay(now) + ((hour * 60L + minute) * 60L + second) * 1000L;
        GameData.serverTimeOffset = now - at;
    }

    @Test
    public void theArenaTakesNoChallengeWhileTheDailyRewardIsCounted() {
        // At 20:05 the clock is inside the 20:00 to 20:15 window that isOutsideWindow checks, and
        // 15 free challenges rule out cost as the reason for the refusal.
        serverTimeAt(20, 5, 0);
        assertFalse(arena.isOutsideWindow(20, 15));
        GameData.getInstance().jjcAmount = 15;
        new ChallengeListener(arena, 0).onClick(null);
        assertFalse("no challenge is sent", arena.waitingForServer);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);

        // One second past either end of the window, at 20:15:01 and 19:59:59, the check reports
        // outside again.
        serverTimeAt(20, 15, 1);
        assertTrue(arena.isOutsideWindow(20, 15));
        serverTimeAt(19, 59, 59);
        assertTrue(arena.isOutsideWindow(20, 15));
    }

    @Test
    public void withoutFreeChallengesAChallengeAsksFirstOrNeedsFiveGold() {
        // 21:00 is past the window, so only the cost decides; with no free challenges left, the
        // first tap asks a question instead of sending.
        serverTimeAt(21, 0, 0);
        GameData.getInstance().jjcAmount = 0;
        new ChallengeListener(arena, 0).onClick(null);
        MessageBox ask = (MessageBox) UiRoot.getInstance().getTopDialog();
        assertTrue("the player is asked before paying", ask.isQuestion());
        assertFalse(arena.waitingForServer);

        UiRoot.getInstance().clear();
        // Skipping the confirm goes straight to the gold check; setUp gives the role no gold, so a
        // plain message comes and nothing is sent.
        ArenaScreen.skipChallengeConfirm = true;
        new ChallengeListener(arena, 0).onClick(null);
        MessageBox refused = (MessageBox) UiRoot.getInstance().getTopDialog();
        assertFalse("too little gold: only told so", refused.isQuestion());
        assertFalse(arena.waitingForServer);
    }

    @Test
    public void withNoRewardWaitingTheClaimOnlyTellsTheTimeToTheNext() {
        GameData.getInstance().jjcAwardHave = false;
        // A countdown of 3,600,000 ms, one hour, to the next reward; with jjcAwardHave false the
        // claim shows a message and sends nothing.
        GameData.getInstance().jjcTimer = new com.eldato.XianMo_OL.Countdown(DialogManager.getInstance(), 3600000L, null);
        new RewardCheckListener(arena).onClick(null);
        assertFalse("nothing is claimed", arena.waitingForServer);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
    }

    @Test
    public void aRefusedGuessIsShownAndKeepsNoGuess() {
        CrossServerContestView view = CrossServerContestView.getInstance(RuntimeEnvironment.getApplication());
        // guessRecords is static, so it is nulled to show the refusal adds no record;
        // waitingResponse true mirrors a guess in flight that the response must end.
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
        // The counts start null, so the accepted sign-up must create them before it counts the
        // area.
        GameData.getInstance().areaSignupCounts = null;
        CrossServerContestView.signupEnd = Long.MAX_VALUE; // sign-up is open
        // the picker's four buttons name areas 0 to 3, as the sign-up counts and the joined area do
        menu.area = -1;
        // The fourth button picks area 3, the zero-based index the response then uses for
        // joinedArea and the count row.
        new FourthAreaListener(menu).onClick(null);
        assertEquals(3, menu.area);
        // Code 0 with an empty body is the accepted sign-up for the picked area.
        new CrossServerHttpListener(menu).onText(3101, 0, "");
        assertTrue(GameData.getInstance().teamRoles[0].joined);
        assertEquals(3, GameData.getInstance().teamRoles[0].joinedArea);
        assertEquals(1, GameData.getInstance().areaSignupCounts[3][0]);
        // Picking again after joining still moves the chosen area, here back to 0.
        new FirstAreaListener(menu).onClick(null);
        assertEquals(0, menu.area);
    }

    @Test
    public void theOpenMeleeIsTheDaysFirstNotYetOverAndItsSignUpLastsToItsEnd() {
        // data/spb.txt: melees at 12:00 and 20:00, each fight 30 minutes after, ending 30 minutes on less 60 s
        MeleeBattle melee = MeleeBattle.getInstance(RuntimeEnvironment.getApplication());
        serverTimeAt(12, 45, 0);
        // loadConfig recomputes battleTimes from the server clock, so it is rerun after each clock
        // change; day is taken after setting the clock so it is the server's day.
        MeleeBattle.loadConfig();
        long day = CommonUtil.startOfDay(GameData.getServerTime());
        assertEquals(day + 12 * 3600000L, MeleeBattle.battleTimes[0]);
        assertEquals(day + 12 * 3600000L + 30 * 60000L, MeleeBattle.battleTimes[2]);
        // Index 1 is 12:00 + 30 + 30 − 1 minutes = 12:59, so at 12:45 the first melee is fighting
        // and still takes joins.
        assertEquals("joins are taken while it fights", day + 12 * 3600000L + 59 * 60000L, MeleeBattle.battleTimes[1]);
        assertTrue(melee.isInBattle());

        // At 12:59:30 the first melee's end has passed, so the times move to the 20:00 one.
        serverTimeAt(12, 59, 30);
        MeleeBattle.loadConfig();
        assertEquals("the next one once it is over", day + 20 * 3600000L, MeleeBattle.battleTimes[0]);
        assertFalse(melee.isInBattle());

        // No melee starts after 20:00, so the last one is kept rather than rolling over to another
        // day.
        serverTimeAt(23, 0, 0);
        MeleeBattle.loadConfig();
        assertEquals("after the last, the last", day + 20 * 3600000L, MeleeBattle.battleTimes[0]);
        assertFalse(melee.isInBattle());
    }

    @Test
    public void aMeleeWinEndingAStreakEarnsItsBonusUpToTheCapAndALossEndsTheOwnStreak() {
        MeleeBattle melee = MeleeBattle.getInstance(RuntimeEnvironment.getApplication());
        MeleeBattle.loadConfig(); // reputation cap 500, 5 for each kill of an ended streak
        MeleeBattle.battleReports = null;
        GameData data = GameData.getInstance();
        // A streak of 2 equal to the best, 450 reputation and no money, so each push's change can
        // be read off exactly.
        data.superBattleCurrentWinning = 2;
        data.superBattleHighWinning = 2;
        data.superBattleCurrentRe = 450;
        data.superBattleMoney = 0;
        BattleResultHandler pushes = new BattleResultHandler(melee);
        // Event 301 pushes one fight result; oppwinning is the opponent's streak that this win
        // ends.
        pushes.onEvent(301, "{\"result\":1,\"oppid\":7001,\"oppname\":\"甲\",\"oppwinning\":3,\"time\":11}", true, 0);
        assertEquals(3, data.superBattleCurrentWinning);
        assertEquals(3, data.superBattleHighWinning);
        // 3 kills: 3 * 5 + 5, and 3 * 5 for the ended streak
        assertEquals(485, data.superBattleCurrentRe);
        // The report keeps the reputation gained: 485 − 450 = 35.
        assertEquals(35, MeleeBattle.battleReports[0].result);
        // Money for a win is the new streak times 800 plus 3000: 3 × 800 + 3000 = 5400.
        assertEquals(3 * 800 + 3000, data.superBattleMoney);

        // Streak 4 against an opponent with no streak would give 4 × 5 + 5 = 25, but at 485 only
        // 15 fit under 500.
        pushes.onEvent(301, "{\"result\":1,\"oppid\":7002,\"oppname\":\"乙\",\"oppwinning\":0,\"time\":12}", true, 0);
        assertEquals("capped", 500, data.superBattleCurrentRe);
        assertEquals("only what fits under the cap", 15, MeleeBattle.battleReports[1].result);

        // The loss resets the streak to 0, keeps the best at 4, gains no reputation and adds 1500
        // money.
        pushes.onEvent(301, "{\"result\":2,\"oppid\":7003,\"oppname\":\"丙\",\"oppwinning\":0,\"time\":13}", true, 0);
        assertEquals(0, data.superBattleCurrentWinning);
        assertEquals("the best streak stays", 4, data.superBattleHighWinning);
        assertEquals(0, MeleeBattle.battleReports[2].result);
        // 5400 + 6200 + 1500 = 13,100 in all; the reports grow by one per push, from null to
        // three.
        assertEquals(3 * 800 + 3000 + 4 * 800 + 3000 + 1500, data.superBattleMoney);
        assertEquals(3, MeleeBattle.battleReports.length);
    }

    @Test
    public void aRefusedMeleeJoinIsShownAndLeavesTheRoleOut() {
        MeleeBattle melee = MeleeBattle.getInstance(RuntimeEnvironment.getApplication());
        GameData.getInstance().meleeJoined = false;
        melee.loading = true;
        new NetResponseListener2(melee).onText(2002, 1, "不在报名时间内");
        assertFalse(GameData.getInstance().meleeJoined);
        assertFalse(melee.loading);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
    }

    @Test
    public void theBestFoursMatchesTakeGuessesBetweenTheStagesOnceARoleAndNotWhileTheyFight() throws Exception {
        CrossServerContestView view = CrossServerContestView.getInstance(RuntimeEnvironment.getApplication());
        // Only area 0's data is filled in below, so the view is pointed at it.
        view.curArea = 0;
        // the contest's schedule (minutes): sign-up 60, confirm 10, preliminaries 30, knockout preparation 10,
        // rounds 5 apart, the best four 30 after the best eight's first round: the best eight's last round was a minute ago
        long minute = 60000L;
        // 131 minutes back: 60 + 10 + 30 + 10 + 20 + 1.
        long signup = System.currentTimeMillis() - (60 + 10 + 30 + 10 + 4 * 5 + 1) * minute;
        CrossServerContestView.callApplySchedule(new org.json.JSONArray(new long[] { 1, 0, signup, 60 * minute, 10 * minute,
                30 * minute, 0, 10 * minute, 5 * minute, minute, 1, 30 * minute, 30 * minute }));
        String[] a = { "7001", "甲", "1", "10", "1", "0", "0", "3", "0", "0" };
        String[] b = { "7002", "乙", "1", "10", "1", "0", "0", "3", "0", "0" };
        // Rows 7001 and 7002 sit in the first list of eight slots and again as the first two of
        // the next list of four.
        GameData.getInstance().knockoutData = new String[4][3][][];
        GameData.getInstance().knockoutData[0][0] = new String[][] { a, { "7003" }, b, { "7004" }, null, null, null, null };
        GameData.getInstance().knockoutData[0][1] = new String[][] { a, b, null, null };
        // Every slot of area 0 starts with the same placeholder, so only updateSlotStatus can
        // change slots 12 and 13.
        java.util.Arrays.fill(CrossServerContestView.slotStatuses[0], "空");
        // Guess round 5 with no records lets both slots take a guess.
        GameData.getInstance().guessRound = 5;
        CrossServerContestView.guessRecords = null;
        view.updateSlotStatus();
        assertEquals("可竞猜", CrossServerContestView.slotStatuses[0][12]);
        assertEquals("可竞猜", CrossServerContestView.slotStatuses[0][13]);

        BattleRecord2 guess = new BattleRecord2();
        // A record whose turn equals the guess round marks that slot as already guessed.
        guess.turn = 5;
        CrossServerContestView.guessRecords = new BattleRecord2[] { guess };
        view.updateSlotStatus();
        assertEquals("已竞猜", CrossServerContestView.slotStatuses[0][12]);

        // the best four's first round has begun
        GameData.serverTimeOffset = -20 * minute;
        // By serverTimeAt's rule a negative offset moves the server clock 20 minutes ahead; the
        // fighting status then replaces the guess status in both slots.
        view.updateSlotStatus();
        assertEquals("激战中", CrossServerContestView.slotStatuses[0][12]);
        assertEquals("激战中", CrossServerContestView.slotStatuses[0][13]);
    }
}
