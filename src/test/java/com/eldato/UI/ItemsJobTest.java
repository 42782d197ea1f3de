/*
 * Drives the bag, warehouse, item detail, forge and refine screens by taps, synthetic touch drags
 * and direct listener clicks, then checks both the client's state (BagUI, GameData, RefinePanel)
 * and what the test server stored for the role. The static helpers work out screen points from
 * each widget's own position and size, so taps follow the layout; other tests reuse them, as
 * FormationJobTest does with signInAgain. Each test starts in the city from the rule's harness,
 * acts, then polls frames with framesUntil until the client is no longer busy and the server has
 * received the expected request number. Server-side results are read back through serverRole,
 * serverSession and serverPiece.
 */
package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Equipment;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.GameTestRunner;
import com.eldato.XianMo_OL.Item;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The items jobs from the start: the bag opened from the city (sell, use, move to the warehouse,
 * unlock cells), an item's detail page and forging from the bag, and refining spirits, each against
 * the game-server stand-in.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class ItemsJobTest {

    /**
     * Being a JUnit rule, the harness is set up before each test and torn down after it, so every
     * test starts from a fresh role standing in the city.
     */
    @Rule
    public final GameHarness game = GameHarness.inCity();

    /** Opens a menu page from the city by its button or icon (GameHarness.tapFunction). */
    static void openFromCity(GameHarness game, int menu) throws Exception {
        game.tapFunction(menu);
        // One frame lets the opened page build before the caller inspects it.
        game.frames(1);
    }

    /** Settings → 更换服务器, then 进入游戏 once the server list is back: the role signs in again. */
    static void signInAgain(GameHarness game) throws Exception {
        // Menu 44 opens the settings panel, whose change-server button leads back to the login
        // screen.
        game.tapFunction(44);
        game.tapField(SettingsPanel.getInstance(), "changeServerButton");
        // Comparing lastIndexOf values requires a 203 received after the most recent 206, so a 203
        // left over from the first sign-in cannot satisfy the wait; if neither was received both
        // are -1 and the check stays false.
        assertTrue(game.framesUntil(() -> LoginView.screenState == LoginView.stateHome && !LoginView.isSending
                && game.server.received().lastIndexOf(203) > game.server.received().lastIndexOf(206)
                && GameHarness.field(LoginView.getInstance(), "enterGameButton") != null, 300));
        game.tapField(LoginView.getInstance(), "enterGameButton");
        // Sign-in may take up to 600 frames, ending only when the view is in its game state and
        // the scene is idle.
        assertTrue(game.framesUntil(() -> com.eldato.XianMo_OL.GLGameView.currentState == com.eldato.XianMo_OL.GLGameView.gameState
                && GameHarness.sceneIdle(), 600));
        game.closeGiftPopup();
    }

    private BagUI openBag() throws Exception {
        return openBag(game);
    }

    static BagUI openBag(GameHarness game) throws Exception {
        openFromCity(game, 2);
        // Waiting until bagItems is non-null means callers can index the bag's contents as soon as
        // this returns.
        assertTrue("the bag opens with the server's goods",
                game.framesUntil(() -> BagUI.getInstance() != null && BagUI.getInstance().isVisible() && BagUI.getInstance().bagItems != null, 30));
        return BagUI.getInstance();
    }

    /** Taps cell index of the bag's grid (four a row). */
    private void tapCell(BagUI bag, int index) throws InterruptedException {
        tapCell(game, bag, index);
    }

    static void tapCell(GameHarness game, BagUI bag, int index) throws InterruptedException {
        // While a dialog is on top it would take the tap, so this waits up to 150 frames for none.
        assertTrue("no message stands over the bag", game.framesUntil(() -> UiRoot.getInstance().getTopDialog() == null, 150));
        BagPageView row = (BagPageView) bag.bagList.getItem(index / bag.gridColumns);
        // Row is index / gridColumns and column is index % gridColumns, and the tap lands at the
        // cell's centre. With four columns, index 9 is row 2, column 1, so x = row.getX() +
        // cellWidth + cellWidth / 2.
        game.tap(row.getX() + index % bag.gridColumns * row.cellWidth + row.cellWidth / 2, row.getY() + row.getHeight() / 2);
        game.frames(2);
    }

    /** Taps cell index of the warehouse's grid (four a row). */
    static void tapStoreCell(GameHarness game, BagUI bag, int index) throws InterruptedException {
        // The same row and column arithmetic as tapCell, but on the warehouse rows and without
        // first waiting for dialogs to close.
        GridPanel row = (GridPanel) bag.warehouseList.getItem(index / bag.gridColumns);
        game.tap(row.getX() + index % bag.gridColumns * row.cellWidth + row.cellWidth / 2, row.getY() + row.getHeight() / 2);
        game.frames(2);
    }

    private void dragGrid(BagUI bag, int dy) throws InterruptedException {
        drag(game, bag.bagList, dy);
    }

    /** Drags a grid (the bag's or the warehouse's) up by dy, as a finger does (down, moves, up). */
    static void drag(GameHarness game, Widget grid, int dy) throws InterruptedException {
        com.eldato.XianMo_OL.GLGameView view = com.eldato.XianMo_OL.App.getInstance().getGameView();
        int x = grid.getX() + 30;
        // The finger starts 30 px in from the left and 10 px above the bottom edge, so it lands
        // inside the grid whatever its size.
        int y = grid.getY() + grid.getHeight() - 10;
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each a tenth further up; with dy 200 the steps are 20 px, and
            // integer division makes an uneven dy stop short before the final up event.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        }
        // The release comes at 120 ms at the full distance, after the last move at 100 ms.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 120, android.view.MotionEvent.ACTION_UP, x, y - dy, 0));
        game.frames(2);
    }

    static int indexOf(GameItem[] items, int type) {
        // A null array gives -1 because the loop condition checks it, and only the first item of
        // the type is returned.
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].getType() == type) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfId(GameItem[] items, int id) {
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject serverPiece(int id) {
        // The role's items.goods entries are JSONObjects carrying an id; a missing id gives null,
        // which the tests use to assert that the server dropped a piece.
        List<?> goods = (List<?>) game.serverRole().data.get("items.goods");
        for (Object g : goods) {
            if (((JSONObject) g).optInt("id") == id) {
                return (JSONObject) g;
            }
        }
        return null;
    }

    private boolean sent(int protocol) throws InterruptedException {
        // contains only sees whether a request arrived within 100 frames, so a request sent a
        // second time has to be counted with Collections.frequency instead.
        return game.framesUntil(() -> game.server.received().contains(protocol), 100);
    }

    @Test
    public void theBagSellsAPieceAndStoresAnother() throws Exception {
        BagUI bag = openBag();
        assertEquals("the new role's nine pieces", 9, bag.bagItems.length);

        int stuff = indexOf(bag.bagItems, 2);
        tapCell(bag, stuff);
        assertEquals(stuff, bag.selectedIndex);
        GameItem sold = bag.bagItems[stuff];
        long money = GameData.getInstance().getMoney();
        new SellItemListener(bag).onClick(null);
        game.pressOk();
        assertTrue(sent(502));
        assertTrue("the sold piece leaves the bag",
                game.framesUntil(() -> !bag.awaitingResponse && bag.bagItems.length == 8, 50));
        assertNull("the server drops it", serverPiece(sold.getId()));
        assertEquals(-1, indexOfId(GameData.getInstance().bagItems, sold.getId()));
        assertEquals("three at the table's price of 200", money + 600, GameData.getInstance().getMoney());
        game.pressOk();

        int medicine = indexOf(bag.bagItems, 3);
        tapCell(bag, medicine);
        GameItem stored = bag.bagItems[medicine];
        new MoveToWarehouseListener(bag).onClick(null);
        assertTrue(sent(514));
        assertTrue("the piece moves to the warehouse",
                game.framesUntil(() -> !bag.awaitingResponse && bag.warehouseItems != null && bag.warehouseItems.length == 1, 50));
        assertEquals(stored.getId(), bag.warehouseItems[0].getId());
        assertEquals(7, bag.bagItems.length);
        // In these asserts the server marks a piece with where 2 while it is stored and 1 once it
        // is back in the bag.
        assertEquals("the server keeps it in the warehouse", 2, serverPiece(stored.getId()).optInt("where"));
    }

    @Test
    public void aStoredPieceStaysInTheWarehouseAndIsTakenOut() throws Exception {
        BagUI bag = openBag();
        int medicine = indexOf(bag.bagItems, 3);
        tapCell(bag, medicine);
        GameItem piece = bag.bagItems[medicine];
        // The store button sends the same 514 request as MoveToWarehouseListener in the previous
        // test.
        game.tapField(bag, "storeButton");
        assertTrue(sent(514));
        assertTrue(game.framesUntil(() -> !bag.awaitingResponse && bag.warehouseItems != null, 50));
        game.pressOk();

        // shut and opened again, the bag still shows it in the warehouse
        game.tapField(bag, "closeButton");
        BagUI again = openBag();
        assertEquals(-1, indexOfId(again.bagItems, piece.getId()));
        // Nine pieces less the stored one leaves eight.
        assertEquals(8, again.bagItems.length);
        game.tapField(again, "switchButton");
        // The switch button puts the bag into mode 2, showing the warehouse grid that tapStoreCell
        // taps.
        assertEquals(2, BagUI.mode);
        tapStoreCell(game, again, 0);
        assertEquals(0, again.selectedIndex);
        game.tapField(again, "takeOutButton");
        // Two 514s are counted, because storing the piece already sent one.
        assertTrue(game.framesUntil(() -> java.util.Collections.frequency(game.server.received(), 514) == 2 && !again.awaitingResponse, 50));
        // An emptied warehouse is null rather than an empty array.
        assertNull("the warehouse is empty", again.warehouseItems);
        assertTrue("the piece is back in the bag", indexOfId(again.bagItems, piece.getId()) >= 0);
        assertEquals("and kept there by the server", 1, serverPiece(piece.getId()).optInt("where"));
    }

    @Test
    public void aGiftOpensAndItsGoldUnlocksACell() throws Exception {
        BagUI bag = openBag();
        int gift = indexOf(bag.bagItems, 5);
        tapCell(bag, gift);
        int giftId = bag.bagItems[gift].getId();
        new BagItemActionListener(bag).onClick(null);
        assertTrue(sent(504));
        assertTrue("the gift is used up", game.framesUntil(() -> !bag.awaitingResponse, 50));
        assertEquals(-1, indexOf(bag.bagItems, 5));
        assertNull(serverPiece(giftId));
        assertEquals("what it held: the medicine stack grows", 10, bag.bagItems[indexOf(bag.bagItems, 3)].getCount());
        assertEquals("and its gold is counted", 10, GameData.getInstance().getCoin());
        game.pressOk();

        // the first locked cell (the 41st) lies below the four rows the grid shows
        assertEquals(40, GameItem.DEFAULT_HEIGHT);
        dragGrid(bag, 200);
        dragGrid(bag, 200);
        tapCell(bag, 40);
        assertEquals(1, bag.unlockCount);
        // One cell costs 4 gold, so the 10 gold from the gift drops to 6.
        assertEquals(4, bag.unlockCost);
        game.pressOk();
        assertTrue(sent(321));
        assertTrue("the cell opens", game.framesUntil(() -> GameItem.DEFAULT_HEIGHT == 41, 50));
        assertEquals("its price is paid in gold", 6, GameData.getInstance().getCoin());
        assertEquals("the server keeps the bag's size", 41, game.serverRole().getInt("items.bagzone", 0));
        assertEquals("and the gold left", 6, game.serverRole().getInt("economy.gold", 0));
    }

    @Test
    public void aCellStaysLockedWithoutGold() throws Exception {
        BagUI bag = openBag();
        dragGrid(bag, 200);
        dragGrid(bag, 200);
        tapCell(bag, 41);
        // This test opens no gift, so the role lacks its gold; tapping index 41 asks for cells 40
        // and 41 together.
        assertEquals("two cells up to the one tapped", 2, bag.unlockCount);
        game.pressOk();
        // Five frames give any request the chance to be sent before asserting that none was.
        game.frames(5);
        assertFalse("nothing is asked of the server", game.server.received().contains(321));
        assertEquals(40, GameItem.DEFAULT_HEIGHT);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
    }

    @Test
    public void aSpecialItemIsUsedUpForItsStamina() throws Exception {
        BagUI bag = openBag();
        int special = indexOf(bag.bagItems, 9);
        tapCell(bag, special);
        int id = bag.bagItems[special].getId();
        int energy = GameData.getInstance().getEnergy();
        new BagItemActionListener(bag).onClick(null);
        game.pressOk();
        assertTrue(sent(511));
        assertTrue(game.framesUntil(() -> !bag.awaitingResponse, 50));
        assertEquals(-1, indexOf(bag.bagItems, 9));
        assertNull("both are used on the server", serverPiece(id));
        // Two pieces at 5 stamina each add 10.
        assertEquals("two of 5 stamina each", energy + 10, GameData.getInstance().getEnergy());
        assertEquals("and kept", energy + 10, game.serverRole().getInt("boss.energy", -1));
    }

    @Test
    public void aRecipeShowsItsDetailPageOverTheBag() throws Exception {
        BagUI bag = openBag();
        tapCell(bag, indexOf(bag.bagItems, 4));
        new BagItemActionListener(bag).onClick(null);
        game.frames(2);
        assertTrue("the detail page opens", ItemDetailView.instance != null && ItemDetailView.instance.isVisible());
        // Menu 16 is current while the detail page shows; closing it at (715, 50) sets it back to
        // 2, the bag.
        assertEquals(16, PowerPanel.currentMenu);

        game.tap(715, 50);
        game.frames(2);
        assertNull("closed", ItemDetailView.instance);
        assertEquals("back to the bag", 2, PowerPanel.currentMenu);
        assertTrue(bag.isVisible());
    }

    @Test
    public void theSwordIsForgedWithItsScrollAndIron() throws Exception {
        BagUI bag = openBag();
        int sword = indexOf(bag.bagItems, 6);
        tapCell(bag, sword);
        Equipment piece = (Equipment) bag.bagItems[sword];
        new BagItemActionListener(bag).onClick(null);
        game.frames(2);
        EquipmentListView page = EquipmentListView.instance;
        assertTrue("the forge page opens", page != null && page.isVisible());
        // The forge page registers as menu 14.
        assertEquals(14, PowerPanel.currentMenu);

        game.tap(315, 410);
        game.frames(2);
        game.pressOk();
        assertTrue(sent(301));
        // A forge swaps page.material for a new object, so the reference comparison detects it.
        assertTrue("the forged piece takes its place", game.framesUntil(() -> !page.busy && page.material != piece, 50));
        Equipment forged = page.material;
        assertEquals(1, forged.getForgeLevel());
        assertEquals(-1, indexOfId(GameData.getInstance().bagItems, piece.getId()));
        assertTrue(indexOfId(GameData.getInstance().bagItems, forged.getId()) >= 0);
        // Counts summed by type and number: the scroll of type 1 matching the sword's number, then
        // the iron below as type 2, number 1.
        assertEquals("the scroll is used", 0, Item.sumCounts(1, piece.getNum()));
        assertEquals("and the iron", 0, Item.sumCounts(2, 1));
        assertNull(serverPiece(piece.getId()));
        // The server keeps the forge level at index 3 of the piece's extend array.
        assertEquals(1, serverPiece(forged.getId()).getJSONArray("extend").getInt(3));

        // without a scroll the page says so and asks nothing of the server
        game.tap(315, 410);
        game.frames(3);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        // The count of 301 is still the one from the first forge.
        assertEquals(1, java.util.Collections.frequency(game.server.received(), 301));
    }

    @Test
    public void aSpiritIsRefined() throws Exception {
        openFromCity(game, 13);
        // State 1 with busy cleared marks the spirits as loaded; this may take up to 300 frames.
        assertTrue("the refine scene loads the spirits", game.framesUntil(() -> RefinePanel.getInstance() != null
                && RefinePanel.getInstance().state == 1 && !RefinePanel.getInstance().busy, 300));
        RefinePanel panel = RefinePanel.getInstance();
        // spirits is static and stays null until a refine succeeds.
        assertNull("none refined yet", RefinePanel.spirits);

        Button2 refine = panel.refineButton;
        game.tap(refine.getX() + refine.getWidth() / 2, refine.getY() + refine.getHeight() / 2);
        assertTrue(sent(1201));
        assertTrue("the new spirit is owned", game.framesUntil(() -> !panel.busy && RefinePanel.spirits != null, 50));
        assertEquals(1, RefinePanel.spirits.length);
        assertTrue("and selected", panel.selected == RefinePanel.spirits[0]);
        assertEquals(1, GameData.getInstance().freeRefinesUsed);

        // saved among the refined, then tapped there and put into the role's first slot
        com.eldato.XianMo_OL.Spirit spirit = panel.selected;
        game.tap(panel.saveButton);
        assertTrue(sent(1202));
        assertTrue("it waits among the refined", game.framesUntil(() -> !panel.busy && RefinePanel.refineSpirits != null, 50));
        // Rows of the refined list sit itemWidth + 6 apart; the first tap picks the saved spirit
        // one row below the list's top, and the second, a row lower, puts it into the first slot.
        int cell = panel.itemWidth + 6;
        game.tap(panel.getX() + 80, panel.getY() + 120 + cell);
        game.tap(panel.getX() + 80, panel.getY() + 120 + 2 * cell);
        assertTrue(sent(305));
        assertTrue("worn in the first slot", game.framesUntil(() -> !panel.busy && panel.currentTeam.spirits[0] == spirit, 50));
        // The server stores worn spirits per team under items.worn plus the team id, as an int[][]
        // whose [0][0] holds the slot of the spirit in the first place.
        assertEquals(spirit.getSlot(), ((int[][]) game.serverRole().data.get("items.worn." + panel.currentTeam.getId()))[0][0]);

        // a second one, and every owned spirit goes into the pool
        game.tap(refine);
        assertTrue(game.framesUntil(() -> !panel.busy && RefinePanel.spirits != null, 50));
        Button2 convert = panel.convertAllButton;
        game.tap(convert.getX() + convert.getWidth() / 2, convert.getY() + convert.getHeight() / 2);
        game.frames(2);
        game.pressOk();
        assertTrue(sent(1204));
        // Absorbing every owned spirit leaves the static list null again.
        assertTrue("the spirits are absorbed", game.framesUntil(() -> !panel.busy && RefinePanel.spirits == null, 50));
        assertTrue("the server keeps none", ((List<?>) game.serverRole().data.get("items.spirits")).isEmpty());
        game.pressOk();
        game.tap(panel.closeButton);
        assertTrue("关闭 gives the city back", game.framesUntil(GameHarness::sceneIdle, 10));

        // signed in again: the worn spirit and the free refine left, as the server keeps them
        signInAgain(game);
        openFromCity(game, 13);
        // Requiring a different instance from panel ensures the panel was rebuilt after the new
        // sign-in, not the old one still shown.
        assertTrue(game.framesUntil(() -> RefinePanel.getInstance() != panel && RefinePanel.getInstance() != null
                && RefinePanel.getInstance().state == 1 && !RefinePanel.getInstance().busy, 300));
        assertEquals(spirit.getSlot(), RefinePanel.getInstance().currentTeam.spirits[0].getSlot());
        // Two refines were done, but the asserted one left follows from limit minus used after the
        // new sign-in.
        assertEquals(1, GameData.getInstance().freeRefineLimit - GameData.getInstance().freeRefinesUsed);
        // The session's items.refines counts both refines.
        assertEquals(2, game.serverSession().getInt("items.refines", 0));
    }

    @Test
    public void anAdvancedRefineWaitsTillTheFreeRefinesAreUsed() throws Exception {
        openFromCity(game, 13);
        assertTrue("the refine scene loads the spirits", game.framesUntil(() -> RefinePanel.getInstance() != null
                && RefinePanel.getInstance().state == 1 && !RefinePanel.getInstance().busy, 300));
        Button2 advanced = RefinePanel.getInstance().advancedButton;
        game.tap(advanced.getX() + advanced.getWidth() / 2, advanced.getY() + advanced.getHeight() / 2);
        game.frames(2);
        // The message text is a private field of NoteView, read by reflection from the dialog's
        // body.
        java.lang.reflect.Field text = NoteView.class.getDeclaredField("text");
        text.setAccessible(true);
        assertEquals("the login's spiritfree counts", "您还有免费炼魄次数，不能使用高级炼魄！",
                text.get(((MessageBox) UiRoot.getInstance().getTopDialog()).body));
        game.pressOk();
        // With free refines left, the advanced refine never reaches the server as request 1201.
        assertFalse(game.server.received().contains(1201));
    }
}
