/*
 * End-to-end tests of the city's minigames, each starting with a role already in the city through
 * GameHarness.inCity(). They cover the herb garden through function 32, the cornucopia through
 * function 29, and the race through function 22. Gold is granted by setting it on the server role
 * and pushing 507, so both sides agree before a paid action. Race tests move the server clock to a
 * GMT+8 time of day because staking and running depend on the clock. Assertions compare client
 * GameData with server Role data and with the request codes the server received.
 */
package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Farm;
import com.eldato.XianMo_OL.FarmPlot;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Account;
import com.eldato.server.Role;
import com.eldato.server.Session;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The minigames from the city: the herb garden and the race. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class MinigamesJobTest {

    /**
     * Each test starts from a role signed in and standing in the city.
     */
    @Rule
    public final GameHarness game = GameHarness.inCity();

    @Test
    public void aSeedPlantedInTheHerbGardenIsRipenedForGoldAndHarvested() throws Exception {
        game.tapFunction(32);
        HerbGardenView garden = HerbGardenView.getInstance();
        assertNotNull(garden);
        assertTrue("the garden is loaded", game.framesUntil(() -> garden.initialized && garden.farm != null, 200));
        // The garden must show the same Farm object the role's team entry holds, so changes made
        // through the garden show in GameData.
        Farm farm = GameData.getInstance().teamRoles[GameData.selfIndex].farm;
        assertTrue(garden.farm == farm);
        game.frames(2);

        // an empty plot opens the seed panel, which picks the first seed; planting it
        garden.handlePlotTap(false, 0);
        assertEquals(12, HerbGardenView.mode);
        assertTrue(game.framesUntil(() -> garden.selectedCrop != null, 20));
        // the 50-gold refresh: every seed at least the third quality, kept by the server
        game.serverRole().put("economy.gold", 50);
        game.server.push(game.serverSession(), 507, "[1,50]");
        assertTrue(game.framesUntil(() -> GameData.getInstance().getCoin() == 50, 100));
        game.frames(2);
        game.tapField(garden, "refresh02Button");
        assertTrue("the seeds are refreshed", game.framesUntil(() -> farm.cropQuality1 >= 3, 200));
        assertEquals("the server takes the 50 gold the client takes", GameData.getInstance().getCoin(), game.serverRole().getInt("economy.gold", 0));
        // Called directly with a null widget to plant the selected seed; mode 10 is the garden
        // view again.
        new PlantListener(garden).onClick(null);
        assertTrue("the seed is planted", game.framesUntil(() -> farm.plots[0].crop != null && HerbGardenView.mode == 10, 200));
        FarmPlot plot = farm.plots[0];
        assertEquals(0, plot.crop.getStage());
        // the growing crop tapped shows its growth panel, which its ✕ closes
        game.frames(2);
        // slotButtons is private and read by reflection; mode 13 is the growth panel.
        game.tap(GameHarness.<Button2[]>field(garden, "slotButtons")[0]);
        assertTrue(game.framesUntil(() -> HerbGardenView.mode == 13, 20));
        game.frames(2);
        game.tapField(garden, "closeLayerButton");
        assertEquals("the garden again", 10, HerbGardenView.mode);

        // ripened at once for gold (the server credits the role's gold), then harvested from its icon
        game.serverRole().put("economy.gold", 10);
        game.server.push(game.serverSession(), 507, "[1,10]");
        assertTrue(game.framesUntil(() -> GameData.getInstance().getCoin() == 10, 100));
        garden.sendSpeedUpRequest(plot.getPlotIndex());
        assertTrue("it ripens", game.framesUntil(() -> farm.plots[0].crop != null && farm.plots[0].crop.getStage() == 1, 200));
        // goldHarvestCount counts ripenings paid in gold, now 1.
        assertEquals(1, GameData.getInstance().goldHarvestCount);
        int exp = farm.exp;
        int level = farm.level;
        game.frames(2);
        IconButton harvest = garden.plotButtons[0];
        // Taps the centre of the plot's icon.
        game.tap(harvest.getX() + harvest.getWidth() / 2, harvest.getY() + harvest.getHeight() / 2);
        // Stage 0 is growing, 1 ripe and 2 harvested.
        assertTrue("it is harvested", game.framesUntil(() -> farm.plots[0].crop != null && farm.plots[0].crop.getStage() == 2, 200));
        assertTrue("the garden gains experience", farm.exp > exp || farm.level > level);
        assertTrue(game.server.received().containsAll(java.util.Arrays.asList(1810, 1801, 1802, 1805, 1804)));

        // after a new sign-in the seeds keep the refreshed qualities the server plants at
        byte[] refreshed = { farm.cropQuality1, farm.cropQuality2, farm.cropQuality3, farm.cropQuality4 };
        game.tapField(garden, "backButton");
        assertTrue("back in the city", game.framesUntil(() -> CityScene.getInstance().state == 0, 100));
        ItemsJobTest.signInAgain(game);
        Farm again = GameData.getInstance().teamRoles[GameData.selfIndex].farm;
        org.junit.Assert.assertArrayEquals(refreshed, new byte[] { again.cropQuality1, again.cropQuality2, again.cropQuality3, again.cropQuality4 });
    }

    @Test
    public void aFriendsRipeCropIsTakenFromOnceOnAVisit() throws Exception {
        Session own = game.serverSession();
        // a friend of the role (befriended in an earlier session) ripened a crop of prestige (雪莲) on its first plot
        Account account = new Account(game.server.nextId(), "7654321", "");
        Role friend = new Role(game.server.nextId(), "白露");
        account.roles.add(friend);
        game.server.accounts.put(account.name, account);
        // The friend's own session sends requests straight to the server; its 10 gold matches what
        // the role's own ripening was given above.
        Session hers = game.server.newSession(account);
        hers.role = friend;
        friend.put("economy.gold", 10);
        assertEquals(1, game.request(1802, hers.key, (byte) 1, (byte) 3));
        assertEquals(1, game.request(1805, hers.key, (byte) 1));
        // The friend is added on the client only, standing for a friendship made in an earlier
        // session.
        FriendManager.addFriend(new FriendManager(new JSONArray().put(friend.id).put(friend.name).put(40).put(2).put(1)));

        game.tapFunction(32);
        HerbGardenView garden = HerbGardenView.getInstance();
        assertTrue(game.framesUntil(() -> garden.initialized && garden.friendIds != null, 200));
        assertEquals("the friend's ripe crop is told", (int) friend.id, garden.friendIds[0]);
        game.frames(2);
        // The refresh button's bottom edge must be within the screen's height.
        assertTrue("刷新好友列表 stands on the screen", garden.refreshFriendButton.getY() + garden.refreshFriendButton.getHeight() <= GameHarness.HEIGHT);
        // the friend's entry in the garden's list starts the visit
        game.tap(garden.friendList.getItem(0));
        assertTrue("the friend's garden is shown", game.framesUntil(() -> garden.visitingFriend != null
                && garden.visitingFriend.getId() == friend.id && garden.isVisiting && garden.initialized
                && garden.farm.plots[0].crop != null && garden.farm.plots[0].crop.getStage() == 1, 200));
        game.frames(2);
        IconButton take = garden.plotButtons[0];
        assertTrue(take.isVisible());
        game.tap(take.getX() + take.getWidth() / 2, take.getY() + take.getHeight() / 2);
        // plots[0].field turns true once the role has taken from the plot.
        assertTrue("taken from", game.framesUntil(() -> garden.farm.plots[0].field, 200));
        assertEquals(1, GameData.getInstance().dailyHarvestCount);
        assertTrue("its share is told", UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        // The server role started with no prestige stored, so -1 would show the take was never
        // kept; 3 shows it was.
        assertEquals("and its prestige kept", 3, own.role.getInt("login.reputation", -1));
        assertEquals(3, GameData.getInstance().getReputation());
        game.frames(2);
        assertTrue("no second take is offered", !take.isVisible());
        // A second take sent straight to the server returns 0.
        assertEquals("nor taken", 0, game.request(1803, own.key, (int) friend.id, (byte) 1, (byte) 5));
    }

    @Test
    public void theCornucopiaOpensAgainAndItsDoubleDrawAndBatchOfFiveArePaidAsConfirmed() throws Exception {
        // a role with a double charm and 60 gold, as its sign-in tells the client
        game.serverRole().put("economy.doubleLottery", 1);
        game.serverRole().put("economy.gold", 60);
        ItemsJobTest.signInAgain(game);
        game.tapFunction(29);
        CornucopiaPanel panel = CornucopiaPanel.getExisting();
        assertTrue(game.framesUntil(() -> panel.state == 1 && panel.taobaoButton != null && panel.taobaoButton.isEnabled(), 100));
        game.tapField(panel, "taobaoButton"); // the day's free draw
        // Up to 400 frames cover the draw finishing, the back button being enabled again and the
        // records arriving.
        assertTrue(game.framesUntil(() -> panel.state == 1 && panel.backButton.isEnabled() && !panel.topRecords.isEmpty(), 400));
        // left, then opened again: it loads anew and shows its draws
        game.tapField(panel, "backButton");
        assertTrue(game.framesUntil(() -> CityScene.getInstance().state == 0, 20));
        game.tapFunction(29);
        assertTrue("it draws again", game.framesUntil(() -> panel.state == 1 && panel.topRecords != null && !panel.topRecords.isEmpty(), 100));

        // 使用双倍符 with a paid draw: the charm is used on both sides
        game.tapField(panel, "doubleOption");
        game.tapField(panel, "taobaoButton");
        game.pressOk();
        // Two 1101 requests so far: the free draw and this paid double draw.
        assertTrue(game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 1101) == 2
                && panel.state == 1 && panel.backButton.isEnabled(), 400));
        assertEquals("the charm is used", 0, GameData.getInstance().getDoubleLottery());
        assertEquals(0, game.serverRole().getInt("economy.doubleLottery", -1));

        // 连续5次快速淘宝: five draws, the 50 gold its confirm names taken
        long gold = GameData.getInstance().getCoin();
        game.tapField(panel, "fiveOption");
        game.tapField(panel, "taobaoButton");
        game.pressOk();
        assertTrue(game.framesUntil(() -> !panel.batchActive && panel.state == 1 && panel.backButton.isEnabled(), 1500));
        // The two earlier draws plus the five of the batch give seven 1101 requests.
        assertEquals("five sent", 7, java.util.Collections.frequency(game.server.received(), 1101));
        JSONArray log = game.serverRole().data("economy.drawLog", new JSONArray());
        int[] won = { 5, 10, 20, 30, 50, 100 }; // data/cornucopia.txt's first wheel
        // Entries from index 2 on are the batch's five draws; each entry's first number is a
        // 1-based slot in won, so an entry starting with 3 adds 20.
        for (int i = 2; i < log.length(); i++)
            gold += won[log.getJSONArray(i).getInt(0) - 1];
        // Expected gold is the saved amount plus the five winnings, less the 50 the confirm named.
        assertEquals(gold - 50, GameData.getInstance().getCoin());
        assertEquals(gold - 50, game.serverRole().getInt("economy.gold", 0));
    }

    /** Taps the middle of a widget held in a private field. */
    private void tapField(Object owner, String field, int index) throws Exception {
        // The array field is read by reflection and the element at index is tapped at its centre,
        // then two frames let the tap take effect.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        Widget w = ((Widget[]) f.get(owner))[index];
        game.tap(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
        game.frames(2);
    }

    /**
     * Sets the server's clock to at on today's GMT+8 date; the client takes it with the daily
     * reset's reply, as it does from the server.
     */
    private void serverClockAt(LocalTime at) throws InterruptedException {
        ZoneId gmt8 = ZoneId.of("GMT+8");
        // The target is the given time on today's GMT+8 date in epoch milliseconds; clockAt
        // returns true once the client holds it.
        long target = ZonedDateTime.now(gmt8).toLocalDate().atTime(at).atZone(gmt8).toInstant().toEpochMilli();
        assertTrue("the client keeps the server's time", game.clockAt(target));
    }

    @Test
    public void aStakeOnTheFirstLevelsRaceIsPaidInGoldAndKept() throws Exception {
        serverClockAt(LocalTime.of(1, 0)); // the first session's staking (from 00:01 to 05:45)
        Session session = game.serverSession();
        session.role.put("economy.gold", 100);
        game.server.push(session, 507, "[1,100]"); // the server credits the role's gold
        assertTrue(game.framesUntil(() -> GameData.getInstance().getCoin() == 100, 100));

        game.tapFunction(22);
        assertTrue("the race opens", game.framesUntil(() -> CityScene.getInstance().state == 22
                && RaceScene.getCurrent() != null && RaceScene.getCurrent().isVisible(), 300));
        RaceScene race = RaceScene.getCurrent();
        // Opening the race sends request 1404.
        assertTrue(game.server.received().contains(1404));
        game.frames(2);
        tapField(race, "levelButtons", 0);
        assertEquals("the first level's players", race.stateStake, race.sceneState);
        // Bet button 2 is lane 3, the index stored as 2 in the stake record.
        tapField(race, "betButtons", 2);
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(box.okButton.getX() + box.okButton.getWidth() / 2, box.okButton.getY() + box.okButton.getHeight() / 2);

        assertTrue("the stake is placed", game.framesUntil(() -> race.todayStakeInfo != null && race.todayStakeInfo[0] != null, 200));
        assertEquals("on lane 3", 2, race.todayStakeInfo[0][0]);
        // 100 gold less the first level's 10-gold fee leaves 90.
        assertEquals("the first level's fee", 90, GameData.getInstance().getCoin());
        assertEquals(90, session.role.getInt("economy.gold", 0));
        // The server keeps exactly one stake for the role.
        assertEquals(1, ((java.util.List<?>) session.role.data.get("minigames.race.stakes")).size());
    }

    @Test
    public void aStakedRaceIsRunItsPlacesShownAndItsAwardClaimed() throws Exception {
        serverClockAt(LocalTime.of(1, 0));
        Session session = game.serverSession();
        session.role.put("economy.gold", 100);
        game.server.push(session, 507, "[1,100]");
        assertTrue(game.framesUntil(() -> GameData.getInstance().getCoin() == 100, 100));
        RaceScene race = openFirstLevel();
        tapField(race, "betButtons", 2);
        MessageBox box = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(box.okButton.getX() + box.okButton.getWidth() / 2, box.okButton.getY() + box.okButton.getHeight() / 2);
        assertTrue(game.framesUntil(() -> race.todayStakeInfo != null && race.todayStakeInfo[0] != null, 200));
        game.pressOk(); // the tip, which the reply shows just after the stake is set

        // the first session's race has started (05:55): from the lobby, the level shows it
        serverClockAt(LocalTime.of(5, 57));
        game.tapField(race, "backBtn");
        tapField(race, "levelButtons", 0); // the first tap refreshes the stake records
        // -1 marks a stake result not yet loaded; the second tap then opens the running race.
        assertTrue(game.framesUntil(() -> race.stakeResultIds[0] != -1, 100));
        tapField(race, "levelButtons", 0);
        assertTrue("the race runs", game.framesUntil(() -> race.sceneState == race.stateRace, 100));
        assertTrue(race.track != null);
        // its skip button shows after ten seconds
        assertTrue(game.framesUntil(() -> race.skipVisible, 450));
        game.frames(2);
        game.tapField(race, "skipBtn");
        assertTrue("the places are shown", game.framesUntil(() -> race.sceneState == race.stateResult, 200));
        // rankPlaces[2] is lane 3's place, the lane staked above.
        int place = race.rankPlaces[2];
        long copper = GameData.getInstance().getMoney();
        game.frames(2);
        game.tapField(race, "awardBtn");
        assertTrue("the award is claimed", game.framesUntil(() -> race.todayStakeInfo[0][1] == 2, 200));
        // The award is row 0 for the first level, at the lane's place.
        assertEquals(copper + RaceScene.raceAwards[0][place], GameData.getInstance().getMoney());
        // The server pays the whole award as the role's money, starting from none stored.
        assertEquals("paid by the server", RaceScene.raceAwards[0][place], session.role.getLong("login.money", 0));
        assertTrue(game.server.received().containsAll(java.util.Arrays.asList(1401, 1406, 1403)));
    }

    /** Opens the race and its first level's stake view. */
    private RaceScene openFirstLevel() throws Exception {
        game.tapFunction(22);
        assertTrue("the race opens", game.framesUntil(() -> CityScene.getInstance().state == 22
                && RaceScene.getCurrent() != null && RaceScene.getCurrent().isVisible(), 300));
        RaceScene race = RaceScene.getCurrent();
        game.frames(2);
        tapField(race, "levelButtons", 0);
        assertEquals(race.stateStake, race.sceneState);
        return race;
    }

    @Test
    public void aStakeWithoutTheGoldIsRefusedBeforeItIsSent() throws Exception {
        serverClockAt(LocalTime.of(1, 0));
        RaceScene race = openFirstLevel();
        // No gold was granted in this test, so the stake cannot be paid.
        tapField(race, "betButtons", 0);
        MessageBox confirm = (MessageBox) UiRoot.getInstance().getTopDialog();
        game.tap(confirm.okButton.getX() + confirm.okButton.getWidth() / 2, confirm.okButton.getY() + confirm.okButton.getHeight() / 2);
        game.frames(2);
        assertTrue("the lack of gold is told", UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        // The lack of gold is told in a new box, not in the confirm box.
        assertTrue(UiRoot.getInstance().getTopDialog() != confirm);
        game.frames(10);
        // 1402 is the stake request, never sent here.
        assertTrue("no stake is asked for", !game.server.received().contains(1402));
        assertTrue(race.todayStakeInfo == null || race.todayStakeInfo[0] == null);
    }

    @Test
    public void onceStakingClosesTheLanesTakeNoStake() throws Exception {
        serverClockAt(LocalTime.of(5, 50)); // staking closed at 05:45, the race starts at 05:55
        RaceScene race = openFirstLevel();
        game.frames(2);
        tapField(race, "betButtons", 0);
        // With staking closed the tap shows no confirm box.
        assertTrue("nothing is asked", UiRoot.getInstance().getTopDialog() == null);
        assertTrue(!game.server.received().contains(1402));
        // its ? tells the race's rules
        game.tapField(race, "helpBtn");
        assertEquals("极速竞猜说明", ((MessageBox) UiRoot.getInstance().getTopDialog()).title);
        game.pressOk();
        // 返回 to the lobby, then to the city, whose menu unfolds
        game.tapField(race, "backBtn");
        // The first back goes to the lobby, the second leaves the race for the city.
        game.tapField(race, "backBtn");
        assertTrue("the city again", game.framesUntil(() -> CityScene.getInstance().state == 0 && RaceScene.getCurrent() == null, 20));
        game.tapField(PowerPanel.getCurrent(), "foldedMenu");
        // menuMode 2 is the menu unfolded after the tap.
        assertTrue(game.framesUntil(() -> PowerPanel.getCurrent().menuMode == 2, 60));
    }

    @Test
    public void theRaceOpenedAsTheNetworkIsLostLeavesTheGameNotWaitingForItsInfo() throws Exception {
        game.tapFunction(8);
        MenuPanel page = MenuPanel.getInstance();
        // Function 8 opens the menu page; its buttons field exists once the page is built.
        assertTrue(game.framesUntil(() -> page.isVisible() && GameHarness.field(page, "buttons") != null, 10));
        // the network lost, the race (the page's first button) is opened: its info fails to come, and the
        // login comes back
        game.server.stop();
        // were the frame left waiting, a watchdog lets it go after a minute, and the case fails
        boolean[] stuck = { false };
        // Should the frame wait forever for the race's data, after a minute the thread marks the
        // case as stuck and sets dataLoaded, so the frame loop ends and the assertion below fails.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(60000);
                stuck[0] = true;
                RaceScene.getCurrent().dataLoaded = true;
            } catch (InterruptedException e) {
            }
        });
        // Daemon, so the thread does not keep the JVM running after the tests.
        watchdog.setDaemon(true);
        watchdog.start();
        game.tap(GameHarness.<Widget[]>field(page, "buttons")[0]);
        assertTrue(game.framesUntil(() -> com.eldato.XianMo_OL.MainView.getInstance().currentView instanceof LoginView, 300));
        // Interrupting ends the sleep early, so stuck stays false when the login view came back in
        // time.
        watchdog.interrupt();
        assertTrue("not left waiting", !stuck[0]);
    }
}
