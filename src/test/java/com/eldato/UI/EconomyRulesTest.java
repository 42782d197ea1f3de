package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldato.engine.GameUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recharge screen's rules: its tables, the checks before a payment, and the SDK's answer. */
@RunWith(RobolectricTestRunner.class)
public class EconomyRulesTest {

    private RechargePanel panel;

    @Before
    public void setUp() {
        GameUtil.setContext(RuntimeEnvironment.getApplication());
        UiRoot.init(RuntimeEnvironment.getApplication(), 800, 480);
        UiRoot.getInstance().clear();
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
    public void aTypedAmountMustBeANumberAboveZero() {
        panel.openPayPage(1, 0);
        panel.amountInput.setText("0");
        new SubmitClick(panel).onClick(null);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertFalse("nothing is paid", RechargePanel.payPending);
        UiRoot.getInstance().clear();
        panel.amountInput.setText("1a");
        new SubmitClick(panel).onClick(null);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertFalse(RechargePanel.payPending);
    }

    @Test
    public void aSecondPaymentWaitsForTheFirst() {
        RechargePanel.payPending = true;
        panel.pay("a", "", "", 1, 10, 1);
        assertTrue(UiRoot.getInstance().getTopDialog() instanceof MessageBox);
        assertFalse("no second purchase starts", PayView.paying);
    }

    @Test
    public void theSdkAnswerEndsThePaymentAndOnlyAFailureIsShown() {
        RechargePanel.payPending = true;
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
}
