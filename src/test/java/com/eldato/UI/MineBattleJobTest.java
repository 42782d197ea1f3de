/*
 * End-to-end tests of the city's mine battle screen against the in-process game server held by
 * GameHarness. Most tests sign a role into faction 2 through request 1902 and move the server
 * clock into the 19:00 to 21:00 battle. They then open the screen through city function 82 and
 * drive it by taps, waiting frames for the server's replies. Rival roles are extra accounts whose
 * sessions send requests straight to the server: 3053 to take a mine, 3054 to fight for one, 3057
 * to leave. Assertions compare the client's GameData and screen fields with the server's Role data
 * and the request codes it received.
 */
package com.eldato.UI;

import static com.eldato.XianMo_OL.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Account;
import com.eldato.server.Role;
import com.eldato.server.Session;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The mine battle from the city, for a role of a faction while the day's battle runs. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class MineBattleJobTest {

    /**
     * JUnit runs the harness around each test as a rule; it owns the fake server and the client
     * under test.
     */
    @Rule
    public final GameHarness game;

    public MineBattleJobTest() throws Exception {
        game = new GameHarness();
    }

    /** Today's time at on the GMT+8 clock (ms). */
    private static long today(LocalTime at) {
        // The date is taken in GMT+8 too, so near midnight UTC the result still falls on GMT+8's
        // current day; for example at 21:00 it is that day's 13:00 UTC in epoch milliseconds.
        ZoneId gmt8 = ZoneId.of("GMT+8");
        return ZonedDateTime.now(gmt8).toLocalDate().atTime(at).atZone(gmt8).toInstant().toEpochMilli();
    }

    /**
     * The device's role (30 prestige) joined faction 2 in an earlier session; the server's clock stands at at
     * (the battle runs from 19:00 to 21:00), and the program signs in to the role.
     */
    private Role signInAsMember(LocalTime at) throws Exception {
        Role role = LoginSteps.prepareRole(game, "青云");
        // Prestige is stored on the server role before sign-in, so the client reads 30 at login.
        role.put("login.reputation", 30);
        // A separate, earlier session joins the faction, so the program's own session starts with
        // the membership already made.
        Session earlier = game.server.newSession(game.server.accounts.get("1234567"));
        earlier.role = role;
        assertEquals("joined", 1, game.request(1902, earlier.key, 2));
        // The offset is target minus the real now, so the server's clock reads at when this line
        // runs and then runs on in real time.
        game.server.clockOffset = today(at) - System.currentTimeMillis();
        // Sign-in comes after the clock is moved, so the client takes the shifted server time at
        // login.
        assertTrue(LoginSteps.signInToRole(game));
        return role;
    }

    /** The role's session that the program signed in (its push socket connected). */
    private Session signedIn(Role role) {
        // The earlier session from signInAsMember has the same role but no push socket, so only
        // the program's own session matches; null means none was found.
        for (Session s : game.server.sessions.values())
            if (s.role == role && s.isPushConnected())
                return s;
        return null;
    }

    /** A role of another account that joined faction 3, with its session. */
    private Session rivalOf(String name, int level) throws Exception {
        // A fresh id for both account and role keeps them apart from the device's account.
        Account account = new Account(game.server.nextId(), "7654321", "");
        Role rival = new Role(game.server.nextId(), name);
        rival.put("login.level", level);
        account.roles.add(rival);
        game.server.accounts.put(account.name, account);
        Session rivalSession = game.server.newSession(account);
        rivalSession.role = rival;
        // Faction 3 differs from the role's faction 2, making this session a rival in the battle.
        assertEquals(1, game.request(1902, rivalSession.key, 3));
        return rivalSession;
    }

    private MineBattleScreen open() throws Exception {
        // Function 82 is the mine battle; screen 4 is its area map, which later tests return to.
        game.tapFunction(82);
        assertTrue("the mine battle opens", game.framesUntil(() -> MineBattleScreen.getExistingInstance() != null
                && MineBattleScreen.getExistingInstance().currentScreen == 4 && CityScene.getInstance().state == 82, 300));
        return MineBattleScreen.getExistingInstance();
    }

    @Test
    public void theEndOfTheBattleIsCountedDownWhenItsTimeComes() throws Exception {
        signInAsMember(LocalTime.of(20, 0));
        // a few seconds before the end; the client takes the server's time with the daily reset
        game.server.clockOffset = today(LocalTime.of(20, 59, 55)) - System.currentTimeMillis();
        // Moving the offset alone does not reach the client; the daily reset's reply carries the
        // server time, and the next line waits until the two agree within a second.
        CityScene.getInstance().sendResetData();
        assertTrue(game.framesUntil(() -> Math.abs(GameData.getServerTime() - game.server.now()) < 1000, 100));
        MineBattleScreen mine = open();
        // The end time is today's 21:00 on the GMT+8 clock, the same instant today() computes.
        assertEquals(today(LocalTime.of(21, 0)), GameData.getInstance().mineEventEndTime);
        assertTrue("the end is told", game.framesUntil(() -> mine.countdownStarted, 400));
        assertEquals("the battle's end, not a dissolved faction or a lost mine", 1, mine.countdownMode);
        // The countdown starts only after the server time has reached the stored end.
        assertTrue(GameData.getServerTime() >= GameData.getInstance().mineEventEndTime);
    }

    @Test
    public void aFreeMineOfAnAreaIsOccupiedWhileTheBattleRuns() throws Exception {
        Role role = signInAsMember(LocalTime.of(20, 0));
        MineBattleScreen mine = open();
        assertEquals("the battle ends at 21:00", today(LocalTime.of(21, 0)), GameData.getInstance().mineEventEndTime);
        assertEquals(150, GameData.getInstance().power);
        // A couple of frames pass to show the screen stays on the map rather than switching to the
        // end countdown.
        game.frames(2);
        assertEquals("the end has not come", 4, mine.currentScreen);

        occupyFirstMineOfArea4(mine, role);
        assertTrue(game.server.received().contains(3053));
        assertTrue("the role's faction's first mine ranks it on its own list", game.framesUntil(() -> mine.helperSlots != null
                && mine.helperSlots.length == 1 && mine.helperSlots[0].id == 2, 100));

        // a rival takes the area's second mine: the role, in the battle, sees it taken (1003)
        Session rivalSession = rivalOf("散人", 1);
        // 400, 401 and 402 are area 4's first, second and third mines in these requests.
        assertEquals(1, game.request(3053, rivalSession.key, 401));
        assertTrue("the take reaches the role", game.framesUntil(() -> mine.selectedArea.mines[1].ownerId == rivalSession.role.id, 100));
        // a member of faction 1 takes the area's third mine: the factions' rows (1002) are kept, by place
        Session third = game.otherPlayer("1111111", "青衣");
        // A third faction joins, so three factions each hold one mine and the ranking has three
        // rows.
        assertEquals(1, game.request(1902, third.key, 1));
        assertEquals(1, game.request(3053, third.key, 402));
        assertTrue("three rows", game.framesUntil(() -> mine.helperSlots != null && mine.helperSlots.length == 3 && mine.helperSlots[2] != null, 100));
        // With one mine each, faction 1 comes first and faction 3 falls to place 3, behind the
        // role's faction 2.
        assertEquals(1, mine.helperSlots[0].id);
        assertEquals("faction 3 moved down past the role's faction", 3, mine.helperSlots[2].remaining);
        // back on the map, the ranking holds the role's faction
        game.tapField(mine, "backButton");
        assertTrue(game.framesUntil(() -> mine.currentScreen == 4 && GameData.getInstance().teamRoles[GameData.selfIndex].rankEntry != null, 100));
        assertEquals("its place", 2, GameData.getInstance().teamRoles[GameData.selfIndex].rankEntry.remaining);

        // the battle's end, settled on the server's clock at the next request (the rival's
        // heartbeat) with the screen open: the factions tie with a mine each, the role's, shown 2nd, paid
        // its place's 200 prestige (1010) and area 4's income, 60, as contribution (1011), the same on all sides
        int reputation = GameData.getInstance().getReputation();
        int contribution = GameData.getInstance().teamRoles[GameData.selfIndex].contribution;
        // Moves the server past 21:00; the settlement runs only at the next request that reaches
        // the server.
        assertTrue(game.clockAt(today(LocalTime.of(21, 0, 5))));
        // The rival's heartbeat is that request, so the payout happens while the role's screen is
        // still open.
        assertEquals(1, game.request(353, rivalSession.key, (byte) 0));
        assertTrue("the end pays", game.framesUntil(() -> GameData.getInstance().getReputation() == reputation + 200, 100));
        assertTrue(game.framesUntil(() -> GameData.getInstance().teamRoles[GameData.selfIndex].contribution == contribution + 60, 100));
        // The whole note must match, so it has to show place 2 and end in '>' followed by five
        // times the prestige held before the payout.
        assertTrue("told its place and its prestige", com.eldato.XianMo_OL.MessageManager2.getInstance().getList(1).stream().anyMatch(
                n -> ((com.eldato.XianMo_OL.Message2) n).note.matches(".*第<0xff00ff00>2</>名.*>" + reputation * 5)));
        // The server role is checked as well as the client, so both sides hold the same payout.
        assertEquals(reputation + 200, role.getLong("login.reputation", 0));
        assertEquals(contribution + 60, role.getInt("faction.merit", 0));
        assertEquals("the end's countdown", 1, mine.countdownMode);
        // counted down, its 退出 leaves the battle
        assertTrue(game.framesUntil(() -> field(mine, "countdownButton") != null
                && "退出".equals(((Button2) field(mine, "countdownButton")).getText()), 200));
        game.tapField(mine, "countdownButton");
        assertTrue("left", game.framesUntil(() -> CityScene.getInstance().state != 82, 50));
    }

    /** Opens area 4 from the map and occupies its first mine through its confirm box. */
    private void occupyFirstMineOfArea4(MineBattleScreen mine, Role role) throws Exception {
        // area 4's box on the map (its place and size as MineBattleScreen lays the areas out)
        game.tap(mine.getX() + 10 + 75, mine.getY() + 46 + 65);
        // One frame lets the tap be processed before the wait for screen 5, the area's mine list.
        game.frames(1);
        assertTrue("the area's mines", game.framesUntil(() -> mine.currentScreen == 5 && mine.selectedArea != null
                && mine.selectedArea.areaLevel == 4, 100));
        game.frames(2);
        // The area view holds the mine sprites; tapping the first one opens the confirm box read
        // next.
        MineAreaView view = (MineAreaView) mine.mineAreaList.getItem(0);
        game.tap(view.mineSprites[0]);
        game.frames(2);
        MessageBox confirm = (MessageBox) UiRoot.getInstance().getTopDialog();
        // The body's text is private, so it is read by reflection.
        assertTrue("the box names area 4's income, 60 crystals, not its 5 slots",
                GameHarness.<String>field(confirm.body, "text").contains("采集60玄晶矿"));
        game.tap(confirm.okButton);
        assertTrue("the mine is the role's", game.framesUntil(() -> mine.selectedArea.mines[0].ownerId == role.id, 100));
    }

    /** Clicks a text link of the screen (its text measures no height under the test's fonts, so a tap can't find it). */
    private void clickLink(MineBattleScreen mine, String field) throws Exception {
        // The link's text has no height under test fonts, so the screen's click handler is called
        // directly with the link widget.
        mine.onClick(field(mine, field));
    }

    @Test
    public void aPeacePeriodBoughtForGoldKeepsTheMineFromFights() throws Exception {
        Role role = signInAsMember(LocalTime.of(20, 0));
        Session own = signedIn(role);
        // Gold is set on the server role and pushed with 507, so client and server agree on 100
        // before the purchase.
        role.put("economy.gold", 100);
        game.server.push(own, 507, "[1,100]");
        assertTrue(game.framesUntil(() -> GameData.getInstance().getCoin() == 100, 100));
        MineBattleScreen mine = open();
        occupyFirstMineOfArea4(mine, role);
        game.tapField(mine, "backButton");
        assertTrue("back on the map", game.framesUntil(() -> mine.currentScreen == 4, 100));
        game.frames(2);

        game.tapField(mine, "peaceIconButton");
        MessageBox confirm = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(confirm.okButton);
        assertTrue("the peace period runs", game.framesUntil(() -> GameData.getInstance().peaceEndTime > GameData.getServerTime(), 100));
        // 1800000 ms is thirty minutes, and the assertion allows 5000 ms of drift.
        assertEquals("thirty minutes", GameData.getServerTime() + 1800000L, GameData.getInstance().peaceEndTime, 5000);
        // 100 gold less the 30 charged leaves 70.
        assertEquals("the first one costs 30 gold", 70, role.getInt("economy.gold", 0));
        assertEquals("the client takes the price it named", 70, GameData.getInstance().getCoin());

        Session rivalSession = rivalOf("魔尊", 1);
        // The fight request returns 0 while the mine is protected, so no fight starts.
        assertEquals("no fight for a mine in peace", 0, game.request(3054, rivalSession.key, 400, (byte) 0, (byte) 0));
    }

    @Test
    public void aMineHeldByAnotherFactionIsWonInAFight() throws Exception {
        Role role = signInAsMember(LocalTime.of(20, 0));
        Session rivalSession = rivalOf("散人", 1);
        Role rival = rivalSession.role;
        // The rival takes mine 400 before the role opens the screen, so the area already shows the
        // rival as holder.
        assertEquals("the rival holds area 4's first mine", 1, game.request(3053, rivalSession.key, 400));

        MineBattleScreen mine = open();
        game.tap(mine.getX() + 10 + 75, mine.getY() + 46 + 65);
        assertTrue(game.framesUntil(() -> mine.currentScreen == 5 && mine.selectedArea != null
                && mine.selectedArea.mines[0].ownerId == rival.id, 100));
        game.frames(2);
        // the rival's figure above the first slot, then the fight
        MineAreaView view = (MineAreaView) mine.mineAreaList.getItem(0);
        // The point is a sixth of the screen's width right of the view and 90 above three quarters
        // of the screen's height; on an 800x480 screen that is 133 right and 270 down.
        game.tap(view.getX() + mine.getWidth() / 6, view.getY() + mine.getHeight() * 6 / 8 - 90);
        // Tapping the holder's figure enters occupy mode, which shows the grab buttons.
        assertTrue(game.framesUntil(() -> mine.occupyMode, 20));
        game.frames(2);
        game.tapField(mine, "grabButtonLeft");
        // Screen 6 shows the fight; stateCode 2 or more means its result is known.
        assertTrue("the fight is shown", game.framesUntil(() -> mine.currentScreen == 6 && mine.stateCode >= 2, 100));
        assertEquals("won, the mine is the role's", role.id, mine.selectedArea.mines[0].ownerId);
        assertTrue(game.server.received().contains(3054));
        // 0 from the leave request shows the rival lost the mine to the role.
        assertEquals("the rival holds no mine to leave", 0, game.request(3057, rivalSession.key));
    }

    @Test
    public void aMineTakenInAFightIsReportedToItsHolderAndRanksTheTakersFaction() throws Exception {
        Role role = signInAsMember(LocalTime.of(20, 0));
        Session own = signedIn(role);
        assertEquals("the role holds a mine of area 4", 1, game.request(3053, own.key, 400));
        // a stronger role of faction 3 fights for it and wins
        Session rivalSession = rivalOf("魔尊", 80);
        // The level 80 rival wins against the role, taking the mine while the role's screen is not
        // open.
        assertEquals(1, game.request(3054, rivalSession.key, 400, (byte) 0, (byte) 0));

        // obtain(null) returns the screen instance, which already receives the loss report before
        // the screen is shown.
        MineBattleScreen mine = MineBattleScreen.obtain(null);
        assertTrue("the holder hears of it", game.framesUntil(() -> mine.helperRoles != null, 100));
        assertEquals("魔尊", mine.helperRoles[0].playerName);
        assertEquals("the mine is lost", 1, mine.helperRoles[0].loot);

        open();
        // Opening the screen loads the ranking, and the report received earlier is not replaced.
        assertTrue(game.framesUntil(() -> mine.helperSlots != null, 100));
        assertEquals("the report is kept", 1, mine.helperRoles.length);
        assertEquals(4, mine.helperRoles[0].landType);
        assertEquals("the taker's faction ranks with its mine", 3, mine.helperSlots[0].id);
        assertEquals(1, mine.helperSlots[0].remaining);

        // the report's fight is shown again from its entry in the report list
        Widget reports = field(mine, "reportList");
        game.frames(2);
        // A tap near the list's top-left corner lands on its first entry.
        game.tap(reports.getX() + 20, reports.getY() + 10);
        assertTrue("the fight is shown", game.framesUntil(() -> mine.currentScreen == 6 && mine.stateCode == 2, 100));
        // Replaying a past fight sends request 3062.
        assertTrue(game.server.received().contains(3062));
    }

    @Test
    public void theLifeLostKeepingTheMineIsRestoredForGold() throws Exception {
        Role role = signInAsMember(LocalTime.of(20, 0));
        // At level 80 the role holds against the level 1 rival below, losing only some life.
        role.put("login.level", 80);
        role.put("economy.gold", 100);
        game.server.push(signedIn(role), 507, "[1,100]");
        assertTrue(game.framesUntil(() -> GameData.getInstance().getCoin() == 100, 100));
        MineBattleScreen mine = open();
        occupyFirstMineOfArea4(mine, role);
        game.tapField(mine, "backButton");
        assertTrue(game.framesUntil(() -> mine.currentScreen == 4, 100));
        // a weaker role fights for the mine and loses: the holder's life falls
        assertEquals(1, game.request(3054, rivalOf("散人", 1).key, 400, (byte) 0, (byte) 0));
        // The holder's life drops to 75 percent after winning the defence.
        assertTrue("the holder hears of its life", game.framesUntil(() -> GameData.getInstance().hpPercent == 75, 100));
        game.frames(2);

        clickLink(mine, "restoreButton");
        MessageBox confirm = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(confirm.okButton);
        assertTrue("the life is restored", game.framesUntil(() -> GameData.getInstance().hpPercent == 100, 100));
        // 100 gold less the 15 paid leaves 85.
        assertEquals("for 15 gold", 85, role.getInt("economy.gold", 0));
        assertEquals(85, GameData.getInstance().getCoin());
        // The restore price doubles after use, from 15 to 30.
        assertEquals("the next restore costs 30", 30, mine.getOccupyCost());
        assertTrue(game.server.received().contains(3060));
    }

    @Test
    public void aMineLostInAFightIsNoLongerHeld() throws Exception {
        Role role = signInAsMember(LocalTime.of(20, 0));
        MineBattleScreen mine = open();
        occupyFirstMineOfArea4(mine, role);
        // mineAreaNum holds the area of the mine the role holds, 4 here, and 0 when none is held.
        assertEquals(4, GameData.getInstance().mineAreaNum);
        assertEquals(1, game.request(3054, rivalOf("魔尊", 80).key, 400, (byte) 0, (byte) 0));
        assertTrue("the holder hears of it", game.framesUntil(() -> mine.helperRoles != null, 100));
        assertEquals("the mine is lost", 1, mine.helperRoles[0].loot);
        assertEquals("none held: no leave, peace or restore offered", 0, GameData.getInstance().mineAreaNum);
        assertEquals(0, GameData.getInstance().mineSlotId);
    }

    @Test
    public void aMineLeftIsFreedAndNoLongerHeld() throws Exception {
        Role role = signInAsMember(LocalTime.of(20, 0));
        MineBattleScreen mine = open();
        occupyFirstMineOfArea4(mine, role);
        clickLink(mine, "leaveLink");
        MessageBox confirm = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(confirm.okButton);
        assertTrue("left", game.framesUntil(() -> GameData.getInstance().mineAreaNum == 0, 100));
        // The left mine's owner id goes back to 0, and the next line shows a rival can take it.
        assertEquals(0, mine.selectedArea.mines[0].ownerId);
        assertEquals("free for others", 1, game.request(3053, rivalOf("散人", 1).key, 400));
    }
}
