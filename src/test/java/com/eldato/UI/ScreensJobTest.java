package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.server.Role;
import com.eldato.server.Session;

import android.content.Intent;
import android.webkit.WebView;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Screens that hung on a missing NPC, picture or table, from the start by taps: the copy NPC's
 * list, the activity ambassador's gifts, the formation page, the sword's buttons in the bag, the
 * tower's floor fights, the field boss's leave, the activity web page, the album's camera.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class ScreensJobTest {

    @Rule
    public final GameHarness game;

    public ScreensJobTest() throws Exception {
        game = new GameHarness();
    }

    private void enterCity() throws Exception {
        assertTrue("the city loads and runs", game.launch().enterCity());
    }

    /** Taps the NPC standing at x,y of the city's map (data/npc.txt); the player walks up to it. */
    private void tapNpc(int x, int y) {
        CityScene city = CityScene.getInstance();
        game.tap(x - city.scrollX, y - 30 - city.scrollY);
    }

    @Test
    public void theAmbassadorHandsOutTheGifts() throws Exception {
        enterCity();
        assertTrue("the new role has gifts waiting", GameData.getInstance().hasGift);
        tapNpc(130, 320);
        assertTrue("his dialog offers the gifts", game.framesUntil(() -> NpcDialog.getInstance() != null && NpcDialog.getInstance().isVisible()
                && NpcDialog.getInstance().options != null && NpcDialog.getInstance().options[0].text.startsWith("领取礼包"), 300));
        game.tap(NpcDialog.getInstance().options[0]);
        assertTrue("the gifts open", game.framesUntil(() -> PowerPanel.currentMenu == 73 && GiftMenu.getCurrentInstance() != null, 50));
    }

    @Test
    public void theFormationButtonOpensItsPage() throws Exception {
        enterCity();
        game.tapFunction(5);
        assertTrue("the formation page opens", game.framesUntil(() -> FormationView.instance != null && PowerPanel.currentMenu == 5, 30));
        game.frames(3);
        assertTrue(FormationView.instance.isVisible());
    }

    @Test
    public void theSwordShowsItsForgeAndEquipButtons() throws Exception {
        enterCity();
        BagUI bag = ItemsJobTest.openBag(game);
        int charm = ItemsJobTest.indexOf(bag.bagItems, 9);
        ItemsJobTest.tapCell(game, bag, charm);
        game.frames(2);
        int sword = ItemsJobTest.indexOf(bag.bagItems, 6);
        ItemsJobTest.tapCell(game, bag, sword);
        game.frames(2);
        Button2 forge = GameHarness.field(bag, "forgeButton");
        Button2 equip = GameHarness.field(bag, "equipButton");
        assertTrue(forge.isShown() && forge.getText().equals("铸造"));
        assertTrue("装备", equip.isShown());
        // back on the charm (its icon under /itemicon/), its own button: 使用, and no 装备
        ItemsJobTest.tapCell(game, bag, charm);
        game.frames(2);
        assertTrue(forge.isShown() && forge.getText().equals("使用"));
        assertFalse(equip.isShown());
    }

    @Test
    public void theTowersFloorFightEndsAndTheNextChallengeIsSent() throws Exception {
        LoginSteps.prepareRole(game, "青云").put("login.level", 20);
        assertTrue(LoginSteps.signInToRole(game));
        game.tapFunction(74);
        assertTrue("the tower asks for its state", game.framesUntil(() -> NpcTaskMenu.getInstance() != null
                && NpcTaskMenu.getInstance().currentPage instanceof TournamentPage && game.server.received().contains(2851), 200));
        NpcTaskMenu tower = NpcTaskMenu.getInstance();
        game.frames(3);
        game.tapField(tower.currentPage, "createButton");
        assertTrue("the team is made", game.framesUntil(() -> tower.state == 4, 200));
        game.frames(2);
        game.tapField(tower, "fightButton");
        assertTrue("the floor's fight plays", game.framesUntil(() -> tower.currentBattle != null, 200));
        BattleScreen fight = tower.currentBattle;
        // the guard (data/tower.txt's 塔守) stands on its battle sprite; the fight plays to its result
        assertTrue("the fight ends", game.framesUntil(() -> GameHarness.<Integer>field(fight, "selectedChoice") != -1, 2000));
        game.frames(2);
        game.tapField(fight, "confirmButton");
        assertTrue("back on the team's page", tower.currentBattle == null);
        assertEquals(1, game.serverRole().getInt("tower.level", 0));

        game.tapField(tower, "fightButton");
        assertTrue("the next floor is asked for", game.framesUntil(() -> Collections.frequency(game.server.received(), 2855) == 2, 100));
    }

    @Test
    public void theFieldBossIsLeftByItsLeaveButton() throws Exception {
        // a member of the first faction (level 3), whose field boss is open to it
        Role role = LoginSteps.prepareRole(game, "青云");
        Session earlier = game.server.newSession(game.server.accounts.get("1234567"));
        earlier.role = role;
        assertEquals(1, game.request(1902, earlier.key, 1));
        assertTrue(LoginSteps.signInToRole(game));
        game.tapFunction(72);
        ActivityPanel card = ((ActivityPanel[]) GameHarness.field(LotteryScreen.getInstance(), "panels"))[0];
        game.tapField(card, "enterButton");
        assertTrue("the boss map joins", game.framesUntil(() -> FieldBossView.getInstance() != null
                && game.server.received().contains(2801) && FieldBossView.excessHp > 0, 300));
        IconButton leave = GameHarness.field(FieldBossView.getInstance(), "exitButton");
        assertTrue("离开 stands at the top right, its picture's size", game.framesUntil(() -> leave.getX() > 400 && leave.getWidth() > 0, 100));
        game.tap(leave);
        assertTrue("the leave is sent", game.framesUntil(() -> game.server.received().contains(2805), 100));
    }

    @Test
    public void theExchangesTabTappedIsChosenAndASignInAgainShowsEachActivityOnce() throws Exception {
        enterCity();
        ItemsJobTest.signInAgain(game);
        game.tapFunction(59); // 兑换
        assertTrue(game.framesUntil(() -> ExchangeActivityView.getCurrent() != null && ExchangeActivityView.getCurrent().activityTabs != null, 50));
        assertEquals("the server's activity and the file's five", 6, ExchangeActivityView.activities.length);
        game.frames(2);
        game.tap(ExchangeActivityView.getCurrent().activityTabs[2]); // it opens at the second, 登录有礼, whose goal is reached
        assertTrue("the third tab is chosen", game.framesUntil(() -> ExchangeActivityView.currentIndex == 2, 20));

        // 至尊特权 (data/exchange.txt's kind 1): the three cards of data/privilege.txt
        ExchangeActivityView view = ExchangeActivityView.getCurrent();
        game.tap(view.activityTabs[3]);
        java.util.Map<String, ?> texts = GameHarness.field(com.eldato.engine.graphics.Graphics.get(game.gl), "textCache");
        assertTrue("the cards draw the table's prices", game.framesUntil(() -> ExchangeActivityView.currentIndex == 3
                && GameHarness.field(view, "claimButtonBounds") != null && texts.keySet().stream().anyMatch(k -> k.startsWith("30元\u0000"))
                && texts.keySet().stream().anyMatch(k -> k.startsWith("90元\u0000")) && texts.keySet().stream().anyMatch(k -> k.startsWith("180元\u0000")), 20));
        int[] cards = GameHarness.field(view, "claimButtonBounds");
        long coin = GameData.getInstance().getCoin();
        game.tap(cards[0] + cards[2] / 2, cards[1] + cards[3] / 2);
        assertTrue("a card's tap opens the VIP page (45)", game.framesUntil(() -> PowerPanel.currentMenu == 45 && VipPanel.getInstance() != null
                && VipPanel.getInstance().isVisible(), 20));
        game.tap(VipPanel.getInstance().rechargeButton);
        game.frames(2);
        RechargePanel recharge = RechargePanel.getInstance(null);
        assertTrue("its recharge opens", game.framesUntil(() -> recharge.shown, 20));
        game.tap(recharge.chargeList.getItem(1)); // an offer
        game.frames(2);
        game.tap(recharge.getWidth() / 2 + 60, recharge.getHeight() - 30); // 充值
        game.frames(2);
        game.tap(recharge.getWidth() / 2 - 70, recharge.getHeight() - 30); // 确定
        assertTrue("the pay SDK answers unpaid", game.framesUntil(() -> "支付失败，请重试".equals(PayView.payResultData)
                && UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        assertEquals("nothing is granted", coin, GameData.getInstance().getCoin());
        assertEquals(coin, game.serverRole().getInt("economy.gold", 0));
    }

    @Test
    public void theActivityIconOpensTheServedPageOfThisRole() throws Exception {
        enterCity();
        assertTrue("the server's activity count is kept", game.framesUntil(() -> ActitivitisesWap.remindData.contains("[1,1]"), 100));
        game.tapFunction(75);
        Intent opened = shadowOf(game.activity.get()).getNextStartedActivity();
        assertEquals(ActitivitisesWap.class.getName(), opened.getComponent().getClassName());
        ActitivitisesWap wap = Robolectric.buildActivity(ActitivitisesWap.class, opened).setup().get();
        String url = shadowOf((WebView) wap.findViewById(com.pokercity.xianmoOL.mi.R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://" + game.server.host() + ":" + game.server.httpPort() + "/wap/page?about=false&serverId=1&"));
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(new java.net.URI(url).toASCIIString()).openConnection();
        String text = new String(page.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(text, text.contains("青云的活动") && text.contains("充值有礼"));
    }

    @Test
    public void theAlbumsTakePhotoButtonStartsTheCamera() throws Exception {
        enterCity();
        game.tapFunction(43);
        assertTrue(game.framesUntil(() -> FlowerPhotoScreen.getInstance() != null && CityScene.getInstance().state == 43, 30));
        FlowerPhotoScreen album = FlowerPhotoScreen.getInstance();
        game.frames(3);
        game.tapField(album, "myPhotoTab");
        Widget takePhoto = GameHarness.field(album, "takePhotoButton");
        assertTrue("拍照 stands under the empty album", game.framesUntil(() -> takePhoto.getY() > 0, 60));
        game.tap(takePhoto);
        game.frames(2);
        ShadowActivity.IntentForResult camera = shadowOf(game.activity.get()).getNextStartedActivityForResult();
        assertEquals(CamerMain.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(4, camera.requestCode);
    }
}
