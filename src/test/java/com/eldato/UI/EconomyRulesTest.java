/*
 * Robolectric tests of the recharge panel's VIP and offer tables, its checks on a typed amount,
 * the refusal of a second payment, and the pay SDK's answer; they also cover the shop table's
 * paging and the cornucopia's draw cost. All tests share static state: RechargePanel.payPending,
 * PayView's flags and UiRoot's dialog stack. setUp and tearDown reset it, so a MessageBox or
 * pending flag seen in one test comes from that test alone.
 */
package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;
import com.eldato.XianMo_OL.ShopTable;
import com.eldato.engine.GameUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recharge screen's rules: its tables, the checks before a payment, and the SDK's answer; the
 * city shop's pages of the shop table.
 */
@RunWith(RobolectricTestRunner.class)
public class EconomyRulesTest {

    private RechargePanel panel;

    @Before
    public void setUp() {
        // The context and the 800×480 root are set before the panel is fetched, since getInstance
        // builds the panel against them.
        GameUtil.setContext(RuntimeEnvironment.getApplication());
        UiRoot.init(RuntimeEnvironment.getApplication(), 800, 480);
        UiRoot.getInstance().clear();
        // Tests set payPending to true, so it is cleared here and again after each test to keep it
        // from leaking into the next.
        RechargePanel.clearPay();
        panel = RechargePanel.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        RechargePanel.clearPay();
        UiRoot.getInstance().clear();
    }

    @Test
    public void theTablesGiveWhatAVipLevelNeedsAndWhatAnOfferCosts() {
        assertEquals(500, RechargePanel.vipRequirement(2));
        assertEquals("a level not offered", 0, RechargePanel.vipRequirement(9));
        assertEquals(30, panel.getChargeAmount(2));
        assertEquals("an unknown offer", 0, panel.getChargeAmount(7));
        assertEquals(2, panel.chargeList.getCount());
    }

    @Test
    public void theVipButtonAsksForWhatTheChosenLevelStillLacksAndNothingForALevelHeld() {
        // VIP 2 needs 500 and 100 is held, so 400 is lacking, which the amount input shows as
        // "40".
        panel.vipList.setSelectedIndex(1); // VIP 2: 500 jiao recharged
        com.eldato.XianMo_OL.GameData.getInstance().rechargeRmb = 100;
        new VipBuyClick(panel).onClick(null);
        assertEquals("the pay page", 2, panel.page);
        assertEquals("40", panel.amountInput.getText());

        // The page is put back to 1, so that staying on 1 proves no pay page opened for a level
        // already reached.
        panel.page = 1;
        com.eldato.XianMo_OL.GameData.getInstance().rechargeRmb = 500;
        new VipBuyClick(panel).onClick(null);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertEquals("no pay page", 1, panel.page);
    }

    @Test
    public void aTypedAmountMustBeANumberAboveZero() {
        // "0" fails the above-zero rule and "1a" fails parsing; each must show a MessageBox and
        // leave payPending false.
        panel.openPayPage(1, 0);
        panel.amountInput.setText("0");
        new SubmitClick(panel).onClick(null);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertFalse("nothing is paid", RechargePanel.payPending);
        // Dialogs are cleared so the second MessageBox check cannot pass on the first one.
        UiRoot.getInstance().clear();
        panel.amountInput.setText("1a");
        new SubmitClick(panel).onClick(null);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertFalse(RechargePanel.payPending);
    }

    @Test
    public void aSecondPaymentWaitsForTheFirst() {
        // A payment already in flight is simulated; pay must refuse before PayView sets paying.
        RechargePanel.payPending = true;
        panel.pay("a", "", "", 1, 10, 1);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertFalse("no second purchase starts", PayView.paying);
    }

    @Test
    public void theSdkAnswerEndsThePaymentAndOnlyAFailureIsShown() {
        RechargePanel.payPending = true;
        // Code 1, a failure, clears the pending flag and shows a message; code 0, a success,
        // clears it and leaves no dialog.
        new PayResultCallback(PayView.getInstance()).onCallback(1, "支付失败，请重试");
        assertEquals(1, PayView.payResult);
        assertFalse(RechargePanel.payPending);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);

        UiRoot.getInstance().clear();
        RechargePanel.payPending = true;
        new PayResultCallback(PayView.getInstance()).onCallback(0, "支付成功");
        assertEquals(0, PayView.payResult);
        assertFalse(RechargePanel.payPending);
        assertNull(UiRoot.getInstance().getTopDialog());
    }

    @Test
    public void aCityShopSellsItsRowOfTheShopTablePageByPage() {
        ShopTable table = new ShopTable();
        assertEquals("the shop of city 2 is the second row", 1, GameUtil.indexOf(ShopTable.shopIds, 2));
        assertEquals(4, table.countItems(0, 9));
        // With 4 items and 3 per page, page index 1 holds what is left: 4 − 3 = 1 item.
        GameItem[] last = table.buildPage(4, 3, 1, 0, 9);
        assertEquals("the last page holds what is left", 1, last.length);
        assertEquals("the treasure box", 10, ((Item) last[0]).getType());
        assertEquals("only items (9) and equipment (10) are sold", 0, table.countItems(0, 5));
        // A category with nothing to sell yields null, not an empty page.
        assertNull(table.buildPage(3, 6, 0, 0, 5));
    }

    @Test
    public void aPaidCornucopiaDrawCostsTwiceAfterTenAndTwiceInTheSecondMode() {
        CornucopiaPanel cornucopia = CornucopiaPanel.getInstance(RuntimeEnvironment.getApplication());
        cornucopia.mode = 1;
        // In mode 1, -1 through -10 cost 10 and -11 costs 20; mode 2 doubles both, to 20 and 40.
        assertEquals(10, CornucopiaPanel.getCost(cornucopia, -1));
        assertEquals(10, CornucopiaPanel.getCost(cornucopia, -10));
        assertEquals(20, CornucopiaPanel.getCost(cornucopia, -11));
        cornucopia.mode = 2;
        assertEquals(20, CornucopiaPanel.getCost(cornucopia, -1));
        assertEquals(40, CornucopiaPanel.getCost(cornucopia, -11));
    }
}
