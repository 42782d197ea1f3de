package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.dalnetor.PaySdkManager;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The recharge screen. Page 1 lists the VIP levels and the charge offers; page 2 is the pay page
 * of one choice: an amount typed in (payType 1) or a charge offer (payType 2), paid through the
 * pay SDK (PaySdkManager), or a prepaid card (number, password and face value) for a channel whose
 * input type is 2. While a payment is under way, payPending holds and payCheckTime tells when it
 * started.
 *
 * The VIP levels and what each needs come from the vip section of /data/vip.txt (level, recharge
 * needed in jiao), the charge offers' amounts from the charge section of /data/recharge.txt
 * (type, amount in yuan).
 */
public class RechargePanel extends Widget {
    static final String TAG = RechargePanel.class.getSimpleName() + " ";

    /** 1 pays an amount (VIP or typed in), 2 pays a charge offer. */
    static byte payType = 1;
    /** Set while the face value of a prepaid card is being asked for. */
    static boolean loadingCardValue;
    /** When the payment under way started (ms), 0 when none. */
    static long payCheckTime;
    static boolean payPending;
    /** The page that refresh shows after a dialog. */
    static int refreshPage = 1;
    /** The VIP levels offered, lowest first, and the recharge (jiao) each needs. */
    static int[] vipLevels = new int[0];
    private static int[] vipRecharge = new int[0];
    private static int[][] chargeAmounts;

    private static RechargePanel instance;

    /**
     * A way to pay: its id at the pay SDK and what it asks for (1 an amount, 2 a prepaid card).
     */
    static class Channel {
        final int channelId;
        final int inputType;

        Channel(int channelId, int inputType) {
            this.channelId = channelId;
            this.inputType = inputType;
        }
    }

    ButtonListener chargeList;
    ButtonListener vipList;
    Channel channel = new Channel(1, 1);
    /** 1 the lists, 2 the pay page. */
    int page = 1;
    int minAmount = 1;
    int maxAmount = 50000;
    TextInput amountInput;
    TextInput cardNumberInput;
    TextInput cardPasswordInput;
    TextInput cardValueInput;
    boolean shown;
    /** True while an input of the pay page has the keyboard. */
    boolean inputActive;
    /** x, y and row height of the VIP list. */
    int[] listMetrics = {40, 80, 40};

    private Button2 closeButton;
    private Button2 backButton;
    private Button2 vipButton;
    private Button2 chargeButton;
    private Button2 submitButton;
    private Button2 resetButton;

    private RechargePanel(Context context) {
        super(context);
        setPosition(0, 0);
        setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight());
        loadTables();
        vipList = new ButtonListener(context);
        vipList.setPosition(listMetrics[0], listMetrics[1]);
        vipList.setSize(getWidth() / 2 - listMetrics[0], getHeight() - listMetrics[1] - 80);
        vipList.setRowHeight(listMetrics[2]);
        for (int i = 0; i < vipLevels.length; i++) {
            vipList.addItem(new VipItem(context, vipLevels[i]));
            vipList.getItem(i).setSize(vipList.getWidth(), listMetrics[2]);
        }
        chargeList = new ButtonListener(context);
        chargeList.setPosition(getWidth() / 2 + 10, listMetrics[1]);
        chargeList.setSize(getWidth() / 2 - listMetrics[0] - 10, getHeight() - listMetrics[1] - 80);
        chargeList.setRowHeight(listMetrics[2]);
        for (int i = 0; i < chargeAmounts.length; i++) {
            chargeList.addItem(new ChargeItem(context, chargeAmounts[i][0], chargeAmounts[i][1] + "元"));
            chargeList.getItem(i).setSize(chargeList.getWidth(), listMetrics[2]);
        }
        closeButton = button("关闭", new CloseClick(this));
        backButton = button("返回", new BackClick2(this));
        vipButton = button("开通VIP", new VipBuyClick(this));
        chargeButton = button("充值", new SelectModeClick(this));
        submitButton = button("确定", new SubmitClick(this));
        resetButton = button("重选", new ResetItemsClick(this));
        amountInput = input("请输入充值金额", new ValidateInputListener(this));
        amountInput.setTouchListener(new TouchListener2(this));
        cardNumberInput = input("卡号", new CardSubmitListener(this));
        cardPasswordInput = input("密码", new CardInvalidListener(this));
        cardValueInput = input("面值", new NoopInputListener(this));
    }

    private Button2 button(String text, ClickListener listener) {
        Button2 button = new Button2(getContext());
        button.setText(text);
        button.setSize(100, 40);
        button.setClickListener(listener);
        return button;
    }

    private TextInput input(String hint, TextChangeListener listener) {
        TextInput input = new TextInput(getContext());
        input.setHint(hint);
        input.setSize(240, 36);
        input.setListener(listener);
        return input;
    }

    public static RechargePanel getInstance(Context context) {
        if (instance == null) {
            instance = new RechargePanel(context);
        }
        return instance;
    }

    /**
     * Opens the screen on its lists.
     */
    public static void open(Context context) {
        RechargePanel panel = getInstance(context);
        panel.page = 1;
        panel.shown = true;
        UiRoot.getInstance().show(panel);
    }

    private static void loadTables() {
        if (vipLevels.length == 0) {
            String[][] rows = GameUtil.parseSection(GameUtil.readText("/data/vip.txt"), "vip:", "end", null, "\t");
            int n = rows != null ? rows.length : 0;
            vipLevels = new int[n];
            vipRecharge = new int[n];
            for (int i = 0; i < n; i++) {
                vipLevels[i] = GameUtil.parseInt(rows[i][0]);
                vipRecharge[i] = rows[i].length > 1 ? GameUtil.parseInt(rows[i][1]) : 0;
            }
        }
        if (chargeAmounts == null) {
            String[][] rows = GameUtil.parseSection(GameUtil.readText("/data/recharge.txt"), "charge:", "end", null, "\t");
            int n = rows != null ? rows.length : 0;
            chargeAmounts = new int[n][2];
            for (int i = 0; i < n; i++) {
                chargeAmounts[i][0] = GameUtil.parseInt(rows[i][0]);
                chargeAmounts[i][1] = rows[i].length > 1 ? GameUtil.parseInt(rows[i][1]) : 0;
            }
        }
    }

    /**
     * The recharge (jiao) the VIP level needs; 0 for a level that is not offered.
     */
    static int vipRequirement(int level) {
        loadTables();
        for (int i = 0; i < vipLevels.length; i++) {
            if (vipLevels[i] == level) {
                return vipRecharge[i];
            }
        }
        return 0;
    }

    /**
     * The amount (yuan) of the charge offer of this type; 0 for an unknown type.
     */
    int getChargeAmount(int type) {
        for (int i = 0; chargeAmounts != null && i < chargeAmounts.length; i++) {
            if (chargeAmounts[i][0] == type) {
                return chargeAmounts[i][1];
            }
        }
        return 0;
    }

    /**
     * Shows the pay page for this kind of payment, the amount filled in when it is typed.
     */
    void openPayPage(int type, int amount) {
        payType = (byte) type;
        page = 2;
        inputActive = false;
        if (type == 1) {
            amountInput.setText(amount > 0 ? String.valueOf(Math.max(amount, minAmount)) : "");
        }
        cardNumberInput.setText("");
        cardPasswordInput.setText("");
        cardValueInput.setText("");
    }

    /**
     * Starts a payment: the server makes the order and the pay SDK takes it. One at a time.
     */
    void pay(String account, String productName, String description, int channelId, int amount, int type) {
        if (payPending) {
            MessageBox.show("提示", "上一笔支付尚未完成，请稍候", null);
            return;
        }
        DebugLog.verboseCall(TAG, "pay", "account=" + account + ",amount=" + amount + ",channel=" + channelId + ",type=" + type);
        payPending = true;
        payCheckTime = System.currentTimeMillis();
        PayView.paying = true;
        PaySdkManager.sendPay(account, productName, description, 1, amount, type, String.valueOf(channelId));
    }

    /**
     * Ends the payment under way, whatever came of it.
     */
    static void clearPay() {
        stopPayCheck();
        PayView.paying = false;
    }

    static void stopPayCheck() {
        payPending = false;
        payCheckTime = 0;
    }

    /**
     * Shows the given page again, the selections of the lists kept.
     */
    void refresh(int page) {
        this.page = page;
        inputActive = false;
        shown = true;
    }

    /**
     * After a payment whose result is unknown: back to the login, which reloads what was bought.
     */
    void relogin() {
        clearPay();
        close();
        LoginView.restartLoginFull(App.getInstance().getActivity());
    }

    @Override
    public void close() {
        shown = false;
        page = 1;
        inputActive = false;
        UiRoot.getInstance().removeWidget(this);
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (!shown) {
            close();
            return;
        }
        Graphics g = Graphics.get(gl);
        g.fillRect(gl, getX(), getY(), getWidth(), getHeight(), 0xE0182030);
        int bottom = getY() + getHeight() - 50;
        closeButton.setPosition(getX() + getWidth() - 110, getY() + 10);
        closeButton.draw(gl);
        if (page == 1) {
            vipList.draw(gl);
            chargeList.draw(gl);
            vipButton.setPosition(listMetrics[0], bottom);
            chargeButton.setPosition(getWidth() / 2 + 10, bottom);
            resetButton.setPosition(getWidth() / 2 + 120, bottom);
            vipButton.draw(gl);
            chargeButton.draw(gl);
            resetButton.draw(gl);
        } else {
            int x = getX() + getWidth() / 2 - 120;
            int y = getY() + 100;
            if (payType == 1 && channel.inputType == 2) {
                cardNumberInput.setPosition(x, y);
                cardPasswordInput.setPosition(x, y + 50);
                cardValueInput.setPosition(x, y + 100);
                cardNumberInput.draw(gl);
                cardPasswordInput.draw(gl);
                cardValueInput.draw(gl);
            } else if (payType == 1) {
                amountInput.setPosition(x, y);
                amountInput.draw(gl);
            }
            submitButton.setPosition(x, bottom);
            backButton.setPosition(x + 140, bottom);
            submitButton.draw(gl);
            backButton.draw(gl);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closeButton.onTouch(event)) {
            return true;
        }
        if (page == 1) {
            return vipButton.onTouch(event) || chargeButton.onTouch(event) || resetButton.onTouch(event)
                    || vipList.onTouch(event) || chargeList.onTouch(event) || true;
        }
        if (payType == 1 && channel.inputType == 2) {
            if (cardNumberInput.onTouch(event) || cardPasswordInput.onTouch(event) || cardValueInput.onTouch(event)) {
                return true;
            }
        } else if (payType == 1 && amountInput.onTouch(event)) {
            return true;
        }
        return submitButton.onTouch(event) || backButton.onTouch(event) || true;
    }
}
