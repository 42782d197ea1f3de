package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameHarness;
import com.eldato.XianMo_OL.GameTestRunner;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The economy jobs from the city: recharge through the VIP page (the pay SDK answers unpaid). */
@RunWith(GameTestRunner.class)
@Config(qualifiers = GameHarness.QUALIFIERS)
public class EconomyJobTest {

    private GameHarness game;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness().launch();
        assertTrue("the city loads and runs", game.enterCity());
    }

    @After
    public void tearDown() {
        game.close();
    }

    private void tap(Widget w) throws InterruptedException {
        game.tap(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
        game.frames(2);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anUnpaidRechargeShowsItsResultAndGrantsNothing() throws Exception {
        long coin = GameData.getInstance().getCoin();
        assertTrue(CityScene.getInstance().openUI(45, 0, 0));
        game.frames(2);
        VipPanel vip = VipPanel.getInstance();
        assertTrue("the VIP page opens", vip != null && vip.isVisible());
        tap(vip.rechargeButton);
        RechargePanel recharge = RechargePanel.getInstance(null);
        assertTrue("the recharge screen opens", recharge.shown);
        assertEquals(2, recharge.chargeList.getCount());

        recharge.chargeList.setSelectedIndex(1);
        game.tap(recharge.getWidth() / 2 + 60, recharge.getHeight() - 30); // 充值
        game.frames(2);
        assertEquals("the pay page of the chosen offer", 2, recharge.page);
        game.tap(recharge.getWidth() / 2 - 70, recharge.getHeight() - 30); // 确定
        assertTrue("the order is asked for", game.framesUntil(() -> game.server.received().contains(2702), 200));
        assertTrue(game.framesUntil(() -> UiRoot.getInstance().getTopDialog() instanceof MessageBox, 200));

        assertEquals(1, PayView.payResult);
        assertEquals("支付失败，请重试", PayView.payResultData);
        assertFalse("the payment is over", RechargePanel.payPending);
        assertEquals("nothing is granted", coin, GameData.getInstance().getCoin());
        Map<String, Object[]> orders = (Map<String, Object[]>) game.server.data.get("sdk.orders");
        assertEquals(1, orders.size());
        assertEquals(Boolean.FALSE, orders.values().iterator().next()[3]);
    }
}
