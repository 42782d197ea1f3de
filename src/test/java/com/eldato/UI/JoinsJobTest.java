package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static com.eldato.XianMo_OL.GameHarness.field;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.PartnerTable;
import com.eldato.server.Account;
import com.eldato.server.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The jobs that stopped at a missing join: the world boss map, friends and blessings,
 * summons, the role page's attributes.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class JoinsJobTest {

    @Rule
    public final GameHarness game;

    public JoinsJobTest() throws Exception {
        game = new GameHarness();
    }

    private void tap(Widget w) throws InterruptedException {
        game.tap(w);
        game.frames(2);
    }

    private boolean sent(int protocol) throws InterruptedException {
        return game.framesUntil(() -> game.server.received().contains(protocol), 200);
    }

    /** The text of the message box on top. */
    private static String shownText() throws Exception {
        java.lang.reflect.Field text = NoteView.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(((MessageBox) UiRoot.getInstance().getTopDialog()).body);
    }

    /** Another player of that name and level on the server, with an account of its own. */
    private Role otherPlayer(String name) {
        Account other = new Account(game.server.nextId(), "player" + name.hashCode(), "abc123");
        Role role = new Role(game.server.nextId(), name);
        role.put("login.level", 12);
        other.roles.add(role);
        game.server.accounts.put(other.name, other);
        return role;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theWorldBossIsJoinedFoughtRevivedRankedAndLeft() throws Exception {
        // two minutes before the first wave (12:30 GMT+8, data/worldboss.txt): its entry shows on signing in
        LoginSteps.prepareRole(game, "青云").put("economy.gold", 15);
        long day = CommonUtil.startOfDay(System.currentTimeMillis());
        game.server.clockOffset = day + (12 * 60 + 28) * 60000L - System.currentTimeMillis();
        assertTrue(LoginSteps.signInToRole(game));
        // and the clock stays two minutes before it while the map loads, however long the sign-in took
        assertTrue(game.clockAt(day + (12 * 60 + 28) * 60000L));
        game.tapFunction(47);
        assertTrue("the boss map loads and joins", game.framesUntil(() -> BossMapScreen.currentInstance() != null
                && BossMapScreen.currentInstance().state == 1 && GameHarness.sceneIdle() && game.server.received().contains(2351), 1200));
        BossMapScreen screen = BossMapScreen.currentInstance();
        assertEquals("the map of data/worldboss.txt", "city1", GameData.getInstance().worldBossMaps[BossMapScreen.bossType - 1]);
        assertEquals(1000000L, GameData.getInstance().bossHpLeft);
        assertTrue("the damage ranking is asked", sent(2354));

        // fighting on its own once the wave starts (the box where the map drew it; the map takes no
        // tap until the ranking's reply is in)
        assertTrue(game.framesUntil(() -> screen.autoJoinCheckbox.getX() > 100 && !screen.requestSent, 200));
        // before the wave, a walk onto the boss (a tap where it stands) starts no fight
        short[] boss = GameData.getInstance().worldBossRange;
        game.tap(boss[0] + boss[2] / 2 - CityScene.getInstance().scrollX, boss[1] + boss[3] / 2 - CityScene.getInstance().scrollY);
        game.frames(200);
        assertTrue("no fight before the wave", !game.server.received().contains(2352));
        tap(screen.autoJoinCheckbox);
        assertTrue(screen.autoJoinCheckbox.isChecked());
        // then it moves on to the wave, once the box is checked however long the load took
        assertTrue(game.clockAt(day + (12 * 60 + 30) * 60000L));
        assertTrue("a fight is asked", game.framesUntil(() -> game.server.received().contains(2352), 900));
        assertTrue("the fight plays to its result", game.framesUntil(() -> screen.state == 2 && (screen.phase == 4 || screen.phase == 5), 1500));
        assertEquals("the boss lost what the fight took", 1000000L - screen.lastDamage, GameData.getInstance().bossHpLeft);
        assertEquals(screen.lastDamage, GameData.getInstance().myDamageRecord);
        assertEquals("the server's boss too", 1000000L - screen.lastDamage, game.server.data.get("boss.hpLeft"));
        assertTrue("its ranking row (602) shows on the map", game.framesUntil(
                () -> GameData.getInstance().worldBossRankTable != null && GameData.getInstance().worldBossRankTable.length == 1, 100));
        assertEquals(String.valueOf(screen.lastDamage), GameData.getInstance().worldBossRankTable[0][2]);
        assertEquals(game.serverRole().id, Long.parseLong(GameData.getInstance().worldBossRankTable[0][0]));
        assertNotNull("the fight started the revive countdown", BossMapScreen.reviveTimer);

        // while the countdown runs the boss the role stands at starts no second fight, and the
        // server refuses one
        screen.autoJoinCheckbox.setChecked(false);
        game.frames(150);
        assertEquals("one fight", 1, Collections.frequency(game.server.received(), 2352));
        tap(field(screen, "confirmButton"));
        assertTrue(game.framesUntil(() -> screen.state == 1 && !screen.requestSent, 100));
        Role self = game.serverRole();
        assertEquals(0, game.request(2352, game.serverSession().key));

        // another player's fight: its hit, pushed (601), lowers the boss's hp bar
        Role other = otherPlayer("白露");
        com.eldato.server.Session otherSession = game.server.newSession(game.server.accounts.get("player" + "白露".hashCode()));
        otherSession.role = other;
        // its join is told (605) to the roles on the map: it shows there
        assertEquals(1, game.request(2351, otherSession.key));
        assertTrue("the join reaches the map", game.framesUntil(() -> BossMapScreen.bossEntries != null
                && BossMapScreen.bossEntries.length == 1 && "白露".equals(BossMapScreen.bossEntries[0][1]), 100));
        assertEquals(1, game.request(2352, otherSession.key));
        long left = (Long) game.server.data.get("boss.hpLeft");
        assertTrue(left < 1000000L - screen.lastDamage);
        assertTrue(game.framesUntil(() -> GameData.getInstance().bossHpLeft == left, 100));

        // revived at once for gold
        game.tap(GameHarness.<Widget>field(screen, "reviveButton"));
        assertTrue("revived", game.framesUntil(() -> BossMapScreen.reviveTimer == null && !screen.requestSent, 200));
        assertEquals(5, self.getInt("economy.gold", 0));
        assertEquals("the client's gold too", self.getInt("economy.gold", 0), GameData.getInstance().getCoin());
        assertTrue("the server's countdown ended too", !self.data.containsKey("boss.fought"));

        // the boss nearly down by other players' hits, the role's next fight takes its last hp: the last hit
        // is told (604), and each role of the damage ranking is paid its place's reward (603, the award rows of
        // data/worldboss.txt: place 1 100 prestige, 50 insight, 20000 copper; places 2-3 60, 30, 10000)
        game.server.data.put("boss.hpLeft", 1000L);
        long money = GameData.getInstance().getMoney();
        int prestige = GameData.getInstance().getReputation();
        int insight = GameData.getInstance().getSee();
        long serverMoney = self.getLong("login.money", 0);
        int serverPrestige = self.getInt("login.reputation", 0);
        long serverInsight = self.getLong("login.see", 0);
        tap(screen.autoJoinCheckbox);
        assertTrue("the last hit is told", game.framesUntil(() -> screen.reachedDeadline, 900));
        java.util.Map<Role, Long> damage = (java.util.Map<Role, Long>) game.server.data.get("boss.damage");
        int[][] award = { { 100, 50, 20000 }, { 60, 30, 10000 } };
        int[] mine = award[damage.get(self) >= damage.get(other) ? 0 : 1];
        int[] others = award[damage.get(self) >= damage.get(other) ? 1 : 0];
        assertTrue("the ranking is paid", game.framesUntil(() -> GameData.getInstance().getReputation() == prestige + mine[0], 100));
        assertEquals(insight + mine[1], GameData.getInstance().getSee());
        assertEquals(money + mine[2], GameData.getInstance().getMoney());
        assertEquals("the server's records too", serverPrestige + mine[0], self.getInt("login.reputation", 0));
        assertEquals(serverInsight + mine[1], self.getLong("login.see", 0));
        assertEquals(serverMoney + mine[2], self.getLong("login.money", 0));
        assertEquals(others[0], other.getInt("login.reputation", 0));
        assertEquals(others[2], other.getLong("login.money", 0));
        // the wave is over: past the other player's revive countdown, its fight is refused
        assertEquals(0L, (long) (Long) game.server.data.get("boss.hpLeft"));
        assertTrue(game.clockAt(day + (12 * 60 + 32) * 60000L));
        assertEquals(0, game.request(2352, otherSession.key));
        screen.autoJoinCheckbox.setChecked(false);
        assertTrue("the last fight plays to its result", game.framesUntil(() -> screen.state == 2 && (screen.phase == 4 || screen.phase == 5), 1500));
        tap(field(screen, "confirmButton"));
        assertTrue(game.framesUntil(() -> screen.state == 1 && !screen.requestSent, 100));
        // back on the map, the boss's end panel stands until it is dismissed
        assertTrue(BossMapScreen.bossInactive);
        tap(field(screen, "confirmButton"));
        assertTrue(screen.resultDismissed);
        game.tap(GameHarness.<Widget>field(screen, "leaveButton"));
        game.pressOk();
        assertTrue("left", sent(2355));
        assertTrue("back in the city", game.framesUntil(() -> BossMapScreen.currentInstance() == null && GameHarness.sceneIdle(), 600));

        // the first wave's window ends (13:00); the map opened in the next wave's lead (two minutes before 19:00)
        // shows the boss with its full hp and no ranking left from the last, and it is fought at the wave
        assertTrue(game.clockAt(day + 13 * 3600000L + 60000L));
        game.frames(2);
        assertTrue(game.clockAt(day + (18 * 60 + 58) * 60000L));
        int ranked = Collections.frequency(game.server.received(), 2354);
        game.tapFunction(47);
        assertTrue("the map joins again", game.framesUntil(() -> BossMapScreen.currentInstance() != null && BossMapScreen.currentInstance().state == 1
                && GameHarness.sceneIdle() && Collections.frequency(game.server.received(), 2354) > ranked, 1200));
        BossMapScreen next = BossMapScreen.currentInstance();
        assertEquals(1000000L, GameData.getInstance().bossHpLeft);
        // the box starts the fight, unless the map put the role where the boss stands, which starts it at once
        assertTrue(game.framesUntil(() -> next.state == 2 || GameData.getInstance().worldBossRankTable != null
                && GameData.getInstance().worldBossRankTable.length == 0 && next.autoJoinCheckbox.getX() > 100 && !next.requestSent, 200));
        if (next.state == 1)
            tap(next.autoJoinCheckbox);
        assertTrue(game.clockAt(day + 19 * 3600000L));
        assertTrue("the new wave's boss is fought", game.framesUntil(() -> next.state == 2 && (next.phase == 4 || next.phase == 5), 1500));
        assertEquals(1000000L - next.lastDamage, game.server.data.get("boss.hpLeft"));
        assertTrue("the role's fight is the ranking's only row", game.framesUntil(() -> GameData.getInstance().worldBossRankTable.length == 1
                && String.valueOf(next.lastDamage).equals(GameData.getInstance().worldBossRankTable[0][2]), 100));

        // while its revive countdown runs, a tap on the boss starts no fight but walks the role toward it;
        // leaving then gives the city back, whose menu unfolds
        tap(field(next, "confirmButton"));
        assertTrue(game.framesUntil(() -> next.state == 1 && !next.requestSent, 100));
        AttributeNames role = GameData.getInstance().teamRoles[GameData.selfIndex];
        game.tap(boss[0] + boss[2] / 2 - CityScene.getInstance().scrollX, boss[1] + boss[3] / 2 - CityScene.getInstance().scrollY);
        game.frames(2);
        assertTrue(game.framesUntil(() -> !role.moving, 300));
        game.tap(GameHarness.<Widget>field(next, "leaveButton"));
        game.pressOk();
        assertTrue("back in the city", game.framesUntil(() -> BossMapScreen.currentInstance() == null && GameHarness.sceneIdle(), 600));
        PowerPanel menu = PowerPanel.getCurrent();
        game.tap(GameHarness.<Widget>field(menu, "foldedMenu"));
        assertTrue("the menu unfolds", game.framesUntil(() -> menu.menuMode == 2, 60));
    }

    @Test
    public void aFriendKeptOnTheServerIsListedAtSignInAndASecondIsAdded() throws Exception {
        Role white = otherPlayer("白露");
        Role black = otherPlayer("黑风");
        Role self = LoginSteps.prepareRole(game, "青云");
        self.data("social.friends", new ArrayList<Long>()).add(white.id);
        assertTrue(LoginSteps.signInToRole(game));
        assertNotNull("the login data's friend", FriendManager.find((int) white.id));

        game.tapFunction(43);
        FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
        assertTrue("the friends tab lists her", game.framesUntil(() -> screen.friendList != null && screen.friendList.getCount() == 1, 200));

        ((TextInput) field(screen, "searchBox")).setText("黑风");
        tap(field(screen, "searchButton"));
        assertTrue(game.framesUntil(() -> screen.searchList != null && screen.searchList.getCount() == 1 && !screen.busy, 200));
        tap(((FriendItemView) screen.searchList.getItem(0)).statusButton);
        assertTrue("a second friend is asked for", sent(2202));
        assertTrue(game.framesUntil(() -> FriendManager.find((int) black.id) != null, 200));
        assertEquals(List.of(white.id, black.id), self.data.get("social.friends"));
    }

    @Test
    public void aFriendIsBlessedOnceADay() throws Exception {
        Role white = otherPlayer("白露");
        Role self = LoginSteps.prepareRole(game, "青云");
        self.data("social.friends", new ArrayList<Long>()).add(white.id);
        List<Long> whitesFriends = new ArrayList<Long>();
        whitesFriends.add(self.id);
        white.data.put("social.friends", whitesFriends);
        assertTrue(LoginSteps.signInToRole(game));
        game.tapFunction(43);
        FlowerPhotoScreen screen = FlowerPhotoScreen.getInstance();
        assertTrue(game.framesUntil(() -> screen.friendList != null && screen.friendList.getCount() == 1 && !screen.busy, 200));
        int left = GameData.getInstance().getRemainingBlessings();

        tap(((FriendItemView) screen.friendList.getItem(0)).statusButton);
        assertTrue("the blessing is sent", sent(2204));
        assertTrue(game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        assertEquals("祝福成功！声望+5", shownText());
        assertEquals("its prestige is kept", GameData.getInstance().getReputation(), self.getInt("login.reputation", -1));
        assertEquals(left - 1, GameData.getInstance().getRemainingBlessings());
        game.pressOk();

        FriendItemView row = (FriendItemView) screen.friendList.getItem(0);
        game.frames(2);
        assertTrue("kept as blessed", com.eldato.engine.GameUtil.contains(GameData.getInstance().blessingIds, (int) white.id));
        tap(row.statusButton);
        assertEquals("asked once", 1, Collections.frequency(game.server.received(), 2204));
        assertEquals(List.of(white.id), self.data.get("social.blessed"));
    }

    @Test
    public void theFreeSummonNamesItsGodAndTheNextIsPaidInGold() throws Exception {
        Role self = LoginSteps.prepareRole(game, "青云");
        self.put("economy.gold", 20);
        assertTrue(LoginSteps.signInToRole(game));
        game.tapFunction(30);
        ShopPanel panel = ShopPanel.getInstance();
        assertNotNull(panel);

        tap(panel.summonButton);
        assertTrue("the free summon", game.framesUntil(() -> game.server.received().contains(1502)
                && UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        int kind = ((org.json.JSONArray) self.data.get("economy.gods")).getInt(0);
        assertEquals("获得：" + PartnerTable.nameOf(kind), shownText());
        game.pressOk();

        tap(panel.summonButton);
        assertEquals("使用15金锭进行请神|是否确定？", shownText());
        game.pressOk();
        assertTrue("the paid summon", game.framesUntil(() -> Collections.frequency(game.server.received(), 1502) == 2
                && UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        assertEquals(5, self.getInt("economy.gold", 0));
        assertEquals(5, GameData.getInstance().getCoin());
    }

    @Test
    public void aSummonTheServerRefusesIsToldAndNotCounted() throws Exception {
        Role self = LoginSteps.prepareRole(game, "青云");
        self.put("economy.gold", 20);
        assertTrue(LoginSteps.signInToRole(game));
        game.tapFunction(30);
        ShopPanel panel = ShopPanel.getInstance();
        tap(panel.summonButton);
        assertTrue(game.framesUntil(() -> game.server.received().contains(1502) && UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        game.pressOk();
        // the gold is spent elsewhere meanwhile (another device)
        self.put("economy.gold", 0);

        tap(panel.summonButton);
        game.pressOk();
        assertTrue("refused", game.framesUntil(() -> Collections.frequency(game.server.received(), 1502) == 2
                && UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        assertEquals("金锭不足，无法请神！", shownText());
        assertEquals(1, GameData.getInstance().currentCount);
        assertEquals(20, GameData.getInstance().getCoin());
    }

    @Test
    public void theRolePageShowsTheRolesAttributes() throws Exception {
        assertTrue(game.launch().enterCity());
        game.tapFunction(1);
        RolePanel page = RolePanel.getInstance();
        assertTrue("the page draws", game.framesUntil(() -> page != null && page.attributeLines != null, 20));
        AttributeNames role = GameData.getInstance().teamRoles[GameData.selfIndex];
        assertEquals(19, page.attributeLines.length);
        assertEquals("生命  " + role.maxHp(false, false), page.attributeLines[0]);
        assertEquals("武力  " + role.forceValue(), page.attributeLines[15]);
        assertEquals("速度  " + role.speedValue(), page.attributeLines[14]);
    }

    /** The middle of cell col of row (0 the owned spirits, 1 the refined ones, 2 the role's slots) where the refine page draws it. */
    private void tapCell(RefinePanel panel, int row, int col) throws InterruptedException {
        tap(panel.getX() + 40 + col * (panel.itemWidth + 6) + panel.itemWidth / 2, panel.getY() + 80 + row * (panel.itemHeight + 6) + panel.itemHeight / 2);
    }

    private void tap(int x, int y) throws InterruptedException {
        game.tap(x, y);
        game.frames(2);
    }

    @Test
    public void aRefinedSpiritGoesIntoARoleSlotAndBack() throws Exception {
        assertTrue(game.launch().enterCity());
        // a spirit refined and waiting to be worn, as the server keeps it: {slot, id, star}
        List<int[]> refined = new ArrayList<int[]>();
        refined.add(new int[] {77, 1, 1});
        game.serverRole().data.put("items.refined", refined);
        game.tapFunction(13);
        assertTrue(game.framesUntil(() -> RefinePanel.getInstance() != null && RefinePanel.getInstance().state == 1
                && !RefinePanel.getInstance().busy, 300));
        RefinePanel panel = RefinePanel.getInstance();
        assertEquals(1, RefinePanel.refineSpirits.length);

        tapCell(panel, 1, 0); // the refined spirit
        tapCell(panel, 2, 3); // the role's fourth slot
        assertTrue("moved", sent(305) && game.framesUntil(() -> !panel.busy && panel.currentTeam.spirits[3] != null, 100));
        assertEquals(77, panel.currentTeam.spirits[3].getSlot());
        assertEquals(null, RefinePanel.refineSpirits);
        int[][] worn = (int[][]) game.serverRole().data.get("items.worn." + panel.currentTeam.getId());
        assertEquals(77, worn[3][0]);
        assertTrue(refined.isEmpty());

        tapCell(panel, 2, 3); // picked
        tapCell(panel, 2, 5); // into the sixth slot
        assertTrue("exchanged", sent(307) && game.framesUntil(() -> !panel.busy && panel.currentTeam.spirits[5] != null, 100));
        assertEquals(null, panel.currentTeam.spirits[3]);
        assertEquals(77, worn[5][0]);

        tapCell(panel, 2, 5); // picked
        tapCell(panel, 2, 5); // the same slot again: back among the refined
        assertTrue("back", sent(306) && game.framesUntil(() -> !panel.busy && panel.currentTeam.spirits[5] == null, 100));
        assertEquals(1, RefinePanel.refineSpirits.length);
        assertEquals(null, worn[5]);
        assertEquals(77, refined.get(0)[0]);

        // the team strip swiped to the next role's page: its slots take the spirit
        Widget strip = panel.scrollList;
        swipe(strip.getX() + 300, strip.getY() + strip.getHeight() / 2, -60);
        AttributeNames second = GameData.getInstance().teamRoles[1];
        assertTrue("the next role's page", game.framesUntil(() -> panel.pageIndex == 1 && panel.currentTeam == second, 100));
        tapCell(panel, 1, 0);
        tapCell(panel, 2, 0);
        assertTrue(game.framesUntil(() -> Collections.frequency(game.server.received(), 305) == 2 && !panel.busy && second.spirits[0] != null, 100));
        assertEquals(77, ((int[][]) game.serverRole().data.get("items.worn." + second.getId()))[0][0]);

        // signed in again, the god general wears it still, as the server keeps it
        game.tap(panel.closeButton);
        assertTrue(game.framesUntil(GameHarness::sceneIdle, 10));
        ItemsJobTest.signInAgain(game);
        assertEquals(77, GameData.getInstance().teamRoles[1].spirits[0].getSlot());
    }

    /** A finger put down at x,y of the game's screen, moved dx sideways, then lifted. */
    private void swipe(int x, int y, int dx) throws InterruptedException {
        com.eldato.XianMo_OL.GLGameView view = com.eldato.XianMo_OL.App.getInstance().getGameView();
        float sx = view.getWidth() > 0 ? (float) view.getWidth() / com.eldato.engine.graphics.Graphics.getScreenWidth() : 1;
        float sy = view.getHeight() > 0 ? (float) view.getHeight() / com.eldato.engine.graphics.Graphics.getScreenHeight() : 1;
        long now = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        int[] xs = {x, x + dx, x + dx};
        for (int i = 0; i < actions.length; i++) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now + i * 50, actions[i], xs[i] * sx, y * sy, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
            game.frames(1);
        }
    }
}
