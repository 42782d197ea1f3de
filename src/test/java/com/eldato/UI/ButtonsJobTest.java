/*
 * Drives a new role from the city through the recharge, pet, bag, activity and list screens with
 * real taps against the GameHarness server. It then checks both the client's GameData and the
 * server Role's data map. Tests that need pets set up the server role through PetJobTest's helpers
 * and edit its data before the page opens, so the client loads those values. The last test runs
 * without the city: it builds a ButtonListener and a TextInput on a bare Activity and feeds them
 * MotionEvents by hand.
 */
package com.eldato.UI;

import static com.eldato.XianMo_OL.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.Pet;
import com.eldato.server.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Buttons that a new player taps and that did nothing: the VIP and recharge lists and the pay
 * page's amount, the pet page's soul transfer, realm step and skill learning, the bag's 使用 and
 * 服用, the activity window's tabs, the arena's records, daily reward and rank. Each screen is
 * opened from the city by taps and each button is tapped where the screen drew it.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class ButtonsJobTest {

    /**
     * The harness is made bare in the constructor, so each test launches and enters the city
     * itself or leaves that to a PetJobTest helper.
     */
    @Rule
    public final GameHarness game;

    public ButtonsJobTest() throws Exception {
        game = new GameHarness();
    }

    /**
     * The two frames after the tap let the widget's handler run and the screen redraw before the
     * test reads any state.
     */
    private void tap(Widget w) throws InterruptedException {
        game.tap(w);
        game.frames(2);
    }

    /** A new role in the city, its recharge screen opened from the HUD's VIP icon and the VIP page. */
    private RechargePanel openRecharge() throws Exception {
        assertTrue(game.launch().enterCity());
        // hitRects holds the HUD's tap areas as {x, y, width, height}, and entry 1 is tapped at
        // its centre; for example, {100, 0, 40, 40} is tapped at 120, 20.
        int[][] areas = field(PowerPanel.getCurrent(), "hitRects");
        game.tap(areas[1][0] + areas[1][2] / 2, areas[1][1] + areas[1][3] / 2); // the VIP icon
        game.frames(2);
        tap(VipPanel.getInstance().rechargeButton);
        RechargePanel recharge = RechargePanel.getInstance(null);
        assertTrue("the recharge screen opens", recharge.shown);
        return recharge;
    }

    @Test
    public void aTappedVipLevelOpensItsPayPageWhoseAmountTakesTheKeyboard() throws Exception {
        RechargePanel recharge = openRecharge();
        VipItem level = (VipItem) recharge.vipList.getItem(1);
        tap(level);
        assertEquals("the tapped level is chosen", 1, recharge.vipList.getSelectedIndex());
        game.tapField(recharge, "vipButton"); // 开通VIP
        assertEquals("its pay page", 2, recharge.page);
        // vipRequirement counts ten units to the yuan, so a need of 1000 should show as 100 in the
        // amount field.
        assertEquals("with what the level needs, in yuan", String.valueOf(RechargePanel.vipRequirement(level.level) / 10),
                recharge.amountInput.getText());
        tap(recharge.amountInput);
        // Idling the main looper runs whatever the tap posted, so a dialog opened from there
        // becomes visible to ShadowAlertDialog.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        AlertDialog keyboard = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("the keyboard opens on the amount", keyboard != null && keyboard.isShowing());
        assertTrue(recharge.inputActive);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTappedChargeOfferIsOrderedAndTheUnpaidAnswerCreditsNothing() throws Exception {
        RechargePanel recharge = openRecharge();
        ChargeItem offer = (ChargeItem) recharge.chargeList.getItem(1);
        tap(offer);
        assertEquals("the tapped offer is chosen", 1, recharge.chargeList.getSelectedIndex());
        assertEquals(1, offer.mark);
        game.tapField(recharge, "chargeButton"); // 充值
        assertEquals(2, recharge.page);
        game.tapField(recharge, "submitButton"); // 确定
        // 2702 is the order request. A MessageBox on top then shows that the reply was handled.
        assertTrue("the order is asked for", game.framesUntil(() -> game.server.received().contains(2702), 200));
        assertTrue(game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));
        assertEquals("the Xiaomi stand-in answers unpaid", 1, PayView.payResult);
        // sdk.orders maps each order to an Object[] whose index 3 is its paid flag. One order
        // still FALSE, and 0 gold on both sides, show nothing was credited.
        Map<String, Object[]> orders = (Map<String, Object[]>) game.server.data.get("sdk.orders");
        assertEquals(1, orders.size());
        assertEquals("the order stays unpaid", Boolean.FALSE, orders.values().iterator().next()[3]);
        assertEquals("no gold is credited", 0, game.serverRole().getInt("economy.gold", 0));
        assertEquals(0, GameData.getInstance().getCoin());
    }

    /**
     * roles.pets holds one long[] per pet with the pet's id at element 0. That id keys the
     * roles.petlevel., roles.petstep. and roles.petbook. entries. The index must be within the
     * list.
     */
    @SuppressWarnings("unchecked")
    private static long petId(Role role, int index) {
        return ((List<long[]>) role.data.get("roles.pets")).get(index)[0];
    }

    @Test
    public void theSoulTransferDialogsCancelClosesItAndItsConfirmPassesTheSoul() throws Exception {
        // The first pet's level 3, its step 1 and the 60 gold are written before the page opens,
        // so the page loads them.
        Role role = PetJobTest.roleWithPets(game, 2);
        role.put("economy.gold", 60);
        role.put("roles.petlevel." + petId(role, 0), 3);
        role.put("roles.petstep." + petId(role, 0), 1);
        PetSkillPanel page = PetJobTest.openPetPage(game);
        Pet from = GameData.getInstance().pets[page.CurrentPet];
        game.tapField(page, "SoulButton"); // 传魂
        // SubState 2 is the transfer dialog and 0 the plain page, so 取消 has to bring it back to 0.
        assertEquals("the transfer dialog", 2, page.SubState);
        game.tapField(page, "CancelButton");
        assertEquals("取消 closes it", 0, page.SubState);

        game.tapField(page, "SoulButton");
        // The target is read before confirming, from the dialog's candidate list at its current
        // index, so its level can be checked afterwards.
        Pet to = page.SoulTargets[page.SoulTargetIndex];
        game.tapField(page, "ConfirmButton");
        // Confirming raises a further OK box, which must be accepted before the request goes out.
        game.pressOk();
        // The target takes the source's level 3 and the source drops to 1. Busy false means the
        // server's reply has been handled.
        assertTrue("the soul passes", game.framesUntil(() -> to.level == 3 && from.level == 1 && !page.Busy, 60));
        // 60 − 50 leaves 10.
        assertEquals("for 50 gold", 10, role.getInt("economy.gold", 0));
        assertEquals(3, role.getInt("roles.petlevel." + to.petOwnerId, 0));
    }

    @Test
    public void theRealmPagesUpgradeButtonRaisesTheStep() throws Exception {
        Role role = PetJobTest.roleWithPets(game, 1);
        role.put("roles.pills", 15);
        PetSkillPanel page = PetJobTest.openPetPage(game);
        Pet pet = GameData.getInstance().pets[0];
        PetJobTest.tab(game, page, 1);
        assertEquals("on the realm page", 2, page.State);
        // The 升级 button belongs to the book item at the pet's next stage index. Its bottom edge
        // must lie within HEIGHT, or the tap would miss it.
        Button2 upgrade = field(page.SkillBookItems[pet.nextStageIndex], "upgradeButton");
        assertTrue("升级 is drawn on the screen", upgrade.getY() + upgrade.getHeight() <= GameHarness.HEIGHT);
        tap(upgrade);
        assertEquals("the step's confirmation", 1, page.SubState);
        game.tapField(page, "ConfirmBtn2");
        assertTrue("a step up", game.framesUntil(() -> pet.stageProgress == 1 && !page.Busy, 60));
        // 15 − 10 leaves 5.
        assertEquals("10 of the 15 pills", 5, role.getInt("roles.pills", 0));
        assertEquals(1, role.getInt("roles.petstep." + petId(role, 0), 0));
    }

    @Test
    public void theSkillBooksStudyButtonTeachesThePetTheBook() throws Exception {
        Role role = PetJobTest.roleWithPets(game, 1);
        role.put("login.level", 80);
        List<long[]> books = new ArrayList<long[]>();
        // The book's element 0 is a fresh server id. The last check matches it against what the
        // server stores under the pet.
        books.add(new long[] {game.server.nextId(), 1, 0});
        role.put("roles.petbooks", books);
        PetSkillPanel page = PetJobTest.openPetPage(game);
        Pet pet = GameData.getInstance().pets[0];
        PetJobTest.tab(game, page, 2);
        assertEquals("on the skill page", 3, page.State);
        game.tapField(page, "BookBackButton"); // to the skill books
        assertTrue("the books show", page.BookOpen);
        game.tapField(page, "StudyButton"); // 学习
        // A confirmation may or may not appear here, so it is pressed only if it is shown.
        game.pressOkIfShown(0);
        assertTrue("learned", game.framesUntil(() -> pet.equipment[0] != null && !page.Busy, 60));
        assertEquals("技能书", pet.equipment[0].getName());
        assertEquals(books.get(0)[0], ((long[]) role.data.get("roles.petbook." + petId(role, 0)))[0]);
    }

    /** Taps the bag's first cell holding an item of type, then the button the bag drew for it (wearButton). */
    private BagUI tapWearButtonOf(int type, String word) throws Exception {
        game.tapFunction(2);
        assertTrue("the bag opens", game.framesUntil(() -> BagUI.getInstance() != null && BagUI.getInstance().isVisible()
                && BagUI.getInstance().bagItems != null, 30));
        BagUI bag = BagUI.getInstance();
        // The item's type decides the word on wearButton: type 11 shows 使用 and type 3 shows 服用, as
        // the callers check.
        ItemsJobTest.tapCell(game, bag, ItemsJobTest.indexOf(bag.bagItems, type));
        Button2 wear = field(bag, "wearButton");
        assertEquals(word, wear.getText());
        tap(wear);
        return bag;
    }

    @Test
    public void theBagsPetEggIsHatchedByItsUseButton() throws Exception {
        assertTrue(game.launch().enterCity());
        tapWearButtonOf(11, "使用");
        assertTrue("the egg is opened", game.framesUntil(() -> game.server.received().contains(515)
                && GameData.getInstance().pets != null && GameData.getInstance().pets.length == 1, 100));
        assertEquals("it leaves the bag", 0, Item.sumCounts(11, 1));
        assertEquals("the server keeps the pet", 1, ((List<?>) game.serverRole().data.get("roles.pets")).size());
    }

    @Test
    public void theBagsMedicineButtonOpensThePageItIsTakenOn() throws Exception {
        assertTrue(game.launch().enterCity());
        BagUI bag = tapWearButtonOf(3, "服用");
        // Either the bag instance hid itself, or a new one took its place.
        assertTrue("the bag closes", !bag.isVisible() || BagUI.getInstance() != bag);
        assertEquals("the medicine's page: the roles' (its kind 1)", 1, PowerPanel.currentMenu);
        assertTrue(RolePanel.getInstance() != null && RolePanel.getInstance().isVisible());
    }

    @Test
    public void theActivityWindowsTabsSwitchItsPageAndTheActivityRewardIsClaimed() throws Exception {
        assertTrue(game.launch().enterCity());
        // the day's goal: one cornucopia draw, the free one
        game.tapFunction(29);
        CornucopiaPanel cornucopia = CornucopiaPanel.getExisting();
        assertTrue(game.framesUntil(() -> cornucopia.state == 1 && cornucopia.taobaoButton != null && cornucopia.taobaoButton.isEnabled(), 100));
        tap(cornucopia.taobaoButton);
        // The draw is over when state is back at 1 and topRecords has filled.
        assertTrue("the wheel stops", game.framesUntil(() -> cornucopia.state == 1 && cornucopia.topRecords != null
                && !cornucopia.topRecords.isEmpty(), 400));
        tap(cornucopia.backButton);

        game.tapFunction(26);
        ActivityRewardWindow window = ActivityRewardWindow.getInstance();
        assertTrue("it opens at the day's login reward", game.framesUntil(() -> window.stage == 1, 50));
        tap(window.loginRewardButton);
        assertEquals("the login page", 1, window.stage);
        tap(window.challengeRewardButton);
        // The stages run 1 for login, 2 for activity and 3 for challenge.
        assertEquals("the challenge page", 3, window.stage);
        // the first tab lies where the city's HUD draws the role's head
        tap(window.activityButton);
        assertEquals("the activity page", 2, window.stage);
        // its 说明 shows the page's help
        tap(field(window, "helpButton"));
        assertTrue("the help shows", game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 30));
        assertEquals("活跃度说明", ((MessageBox) UiRoot.getInstance().getTopDialog()).title);
        game.pressOk();
        // The money is read before the claim, so that only the claim's 800 is counted.
        long money = GameData.getInstance().getMoney();
        game.frames(2);
        // 领取 for the first progress entry lies 60 px in from the list's left and half an
        // ENTRY_HEIGHT down.
        game.tap(window.progressList.getX() + 60, window.progressList.getY() + ProgressBarView.ENTRY_HEIGHT / 2); // 领取
        assertTrue("it is claimed", game.framesUntil(() -> game.server.received().contains(330) && !window.requestPending, 200));
        assertEquals(money + 800, game.serverRole().getLong("login.money", 0));
        assertEquals(money + 800, GameData.getInstance().getMoney());
    }

    private static android.view.MotionEvent touch(int action, int x, int y) {
        return android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void aListSelectsOnlyATappedItemAndAFieldsTouchListenerLeavesItsKeyboardToATap() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // UiRoot is set up on the bare activity at the harness's screen size before any widget is
        // made.
        UiRoot.init(activity, GameHarness.WIDTH, GameHarness.HEIGHT);
        ButtonListener list = new ButtonListener(activity);
        list.setSize(200, 100);
        // Five 40 px rows in a 100 px list sit at y 0, 40, 80, 120 and 160, so rows 0 to 2 start
        // in view.
        for (int i = 0; i < 5; i++) {
            Widget row = new Widget(activity);
            row.setSize(200, 40);
            list.addItem(row);
        }
        // a drag that starts on the second row scrolls and selects nothing
        list.onTouch(touch(android.view.MotionEvent.ACTION_DOWN, 50, 50));
        // The 30 px move upward scrolls the list by 30. The tap at y 50 then lands at content y
        // 80, which is row 2 (80 / 40).
        list.onTouch(touch(android.view.MotionEvent.ACTION_MOVE, 50, 20));
        list.onTouch(touch(android.view.MotionEvent.ACTION_UP, 50, 20));
        assertEquals(-1, list.getSelectedIndex());
        // a tap on the row now under the finger selects it alone
        list.onTouch(touch(android.view.MotionEvent.ACTION_DOWN, 50, 50));
        list.onTouch(touch(android.view.MotionEvent.ACTION_UP, 50, 50));
        assertEquals(2, list.getSelectedIndex());
        assertTrue(list.getItem(2).isSelected() && !list.getItem(1).isSelected());

        // a field whose touch listener takes every touch: the listener sees the tap, the keyboard opens
        List<Integer> seen = new ArrayList<Integer>();
        TextInput field = new TextInput(activity);
        field.setPosition(10, 10);
        field.setSize(100, 30);
        // The listener records each action and always returns true, claiming the touch. The field
        // must still open its keyboard on a real tap.
        field.setTouchListener((w, e) -> seen.add(e.getAction()) || true);
        field.onTouch(touch(android.view.MotionEvent.ACTION_DOWN, 20, 20));
        // 300, 300 lies outside the field's box (x 10 to 110, y 10 to 40), so this press ends
        // without a tap.
        field.onTouch(touch(android.view.MotionEvent.ACTION_UP, 300, 300));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("a press released elsewhere is no tap", null, ShadowAlertDialog.getLatestAlertDialog());
        field.onTouch(touch(android.view.MotionEvent.ACTION_DOWN, 20, 20));
        field.onTouch(touch(android.view.MotionEvent.ACTION_UP, 20, 20));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNotNull("the tap opens the keyboard", ShadowAlertDialog.getLatestAlertDialog());
        // 0 is DOWN and 1 is UP: the listener saw both presses but only the release inside the
        // field, and the one at 300, 300 never reached it.
        assertEquals(java.util.Arrays.asList(0, 0, 1), seen);
    }
}
