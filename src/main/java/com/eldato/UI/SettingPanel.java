/*
 * A single full-screen panel, built by create and dropped by close, draws a 400 by 240 box with a
 * close button and buy buttons for copper and energy. At construction it loads the buy table and
 * copies the kind 1 and kind 2 rows into cost, amount and limit fields. A button whose day's count
 * in GameData (buyMoneyAm or buyEnergyAm) has already reached its limit gets grey images. Both
 * purchases go through send, whose requesting flag holds back a second request. Each touch is
 * offered to the close, copper and energy buttons in that order, and the panel always consumes it.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The panel that sells copper (request 337) and energy (request 338) for ingots, a few times a
 * day. Prices, amounts and the daily limits come from the buy section of /data/buy.txt
 * (tab-separated: kind 1 copper or 2 energy, ingots, amount, times a day); ShopHttpListener
 * applies the replies.
 */
public class SettingPanel extends Widget {
    static final String TAG = SettingPanel.class.getSimpleName() + " ";

    /** Ask before each copper purchase, until the player ticks "don't ask again". */
    static boolean askBeforeBuy = true;
    /**
     * One int[4] per row of the buy section, in file order; null until loadConfig first runs, and
     * static, so every panel shares it.
     */
    private static int[][] buyTable;
    /**
     * Replaced by each create and set to null by close, so getInstance returns null once the panel
     * is closed.
     */
    private static SettingPanel instance;

    /**
     * Copied from the table once, in the constructor; a later loadConfig does not change these
     * fields.
     */
    int copperCost;
    int copperAmount;
    int maxCopperBuys;
    int energyCost;
    int energyAmount;
    int maxEnergyBuys;
    /**
     * While set, drawFrame plays the matching effect above its button.
     */
    boolean copperBought;
    boolean energyBought;
    /** Set while a purchase waits for the server. */
    boolean requesting;
    Animation2 copperEffect;
    Animation2 energyEffect;
    Button2 copperBuyButton;
    Button2 energyBuyButton;
    Image maxedImage;
    Image maxedPressedImage;
    private Button2 closeButton;

    /**
     * The widget spans the whole screen, so every touch reaches onTouchEvent.
     */
    private SettingPanel(Context context) {
        super(context);
        setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight());
        // The file is read again on every construction, so each new panel sees the current table.
        loadConfig();
        // A kind missing from the table yields {kind, 0, 0, 0}; its limit is then 0, so any count
        // of 0 or more picks the grey images, and buyEnergy reports the day's limit as used up.
        int[] copper = row(1);
        int[] energy = row(2);
        copperCost = copper[1];
        copperAmount = copper[2];
        maxCopperBuys = copper[3];
        energyCost = energy[1];
        energyAmount = energy[2];
        maxEnergyBuys = energy[3];
        Image normal = ImageLoader.load("/btn/menu_btn01.png", 2);
        Image pressed = ImageLoader.load("/btn/menu_btn01press.png", 2);
        // The grey images are kept in fields, unlike normal and pressed, so they stay reachable
        // after the constructor.
        maxedImage = ImageLoader.loadGray("/btn/menu_btn01.png", 2, true);
        maxedPressedImage = ImageLoader.loadGray("/btn/menu_btn01press.png", 2, true);
        copperBuyButton = new Button2(context);
        copperBuyButton.setText("购买铜钱");
        copperBuyButton.setImage(GameData.getInstance().buyMoneyAm >= maxCopperBuys ? maxedImage : normal);
        copperBuyButton.setPressedImage(GameData.getInstance().buyMoneyAm >= maxCopperBuys ? maxedPressedImage : pressed);
        // Copper goes through BuyTimesClick; energy goes through the inner EnergyBuyClick, which
        // calls buyEnergy with its checks.
        copperBuyButton.setClickListener(new BuyTimesClick(this));
        energyBuyButton = new Button2(context);
        energyBuyButton.setText("购买体力");
        energyBuyButton.setImage(GameData.getInstance().buyEnergyAm >= maxEnergyBuys ? maxedImage : normal);
        energyBuyButton.setPressedImage(GameData.getInstance().buyEnergyAm >= maxEnergyBuys ? maxedPressedImage : pressed);
        energyBuyButton.setClickListener(new EnergyBuyClick());
        closeButton = CommonUtil.createButton(context, closeButton, "",
                ImageLoader.load("/btn/menu_close.png", 2), ImageLoader.load("/btn/menu_closepress.png", 2));
        closeButton.setClickListener(new CloseClick());
        copperEffect = new Animation2();
        energyEffect = new Animation2();
    }

    public static void create(Context context) {
        instance = new SettingPanel(context);
    }

    public static SettingPanel getInstance() {
        return instance;
    }

    /**
     * Reads the buy section; each row is kind, ingots, amount, times a day.
     */
    public static void loadConfig() {
        // Rows between "buy:" and "end", split on tabs.
        String[][] rows = GameUtil.parseSection(GameUtil.readText("/data/buy.txt"), "buy:", "end", null, "\t");
        // A null section gives an empty table, and row then returns the zero default for every
        // kind.
        buyTable = new int[rows != null ? rows.length : 0][];
        for (int i = 0; i < buyTable.length; i++) {
            // Each row is always four ints: columns past the fourth are ignored and missing ones
            // stay 0. For example, "2\t10\t50" becomes {2, 10, 50, 0}.
            buyTable[i] = new int[4];
            for (int j = 0; j < 4 && j < rows[i].length; j++) {
                buyTable[i][j] = GameUtil.parseInt(rows[i][j]);
            }
        }
    }

    /**
     * Returns the first row whose kind matches, so a duplicate kind is shadowed by the earlier
     * one. The default row built for a missing kind is not stored in the table.
     */
    private static int[] row(int kind) {
        if (buyTable == null) {
            loadConfig();
        }
        for (int i = 0; i < buyTable.length; i++) {
            if (buyTable[i][0] == kind) {
                return buyTable[i];
            }
        }
        return new int[] {kind, 0, 0, 0};
    }

    /**
     * Reads the table rather than an instance's fields, so it works with no panel open and loads
     * the table on first use.
     */
    static int copperBuyLimit() {
        return row(1)[3];
    }

    static int energyBuyLimit() {
        return row(2)[3];
    }

    /**
     * The confirmation's "don't ask again" box starts unticked.
     */
    static int dontAskOption() {
        // Maps the flag to the checkbox state: asking (true) gives 0, not asking gives 1.
        return askBeforeBuy ? 0 : 1;
    }

    void buyCopper() {
        send(337, "购买铜钱");
    }

    void buyEnergy() {
        // The limit is checked before the ingots. With maxEnergyBuys 3 and buyEnergyAm 3, the
        // limit alert shows even when the player has enough ingots.
        if (GameData.getInstance().buyEnergyAm >= maxEnergyBuys) {
            MessageBox.alert("", "今日次数已用完！", null);
        } else if (GameData.getInstance().getCoin() < energyCost) {
            MessageBox.alert("", "金锭不足！", null);
        } else {
            send(338, "购买体力");
        }
    }

    /**
     * A purchase is the request code, then the session id; one at a time.
     */
    private void send(int act, String tag) {
        // While a purchase is pending, further clicks are dropped silently.
        if (requesting) {
            return;
        }
        try {
            requesting = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The body is a 2-byte request code, then the id as a length-prefixed modified UTF-8
            // string. A null id is sent as the empty string.
            dos.writeShort(act);
            dos.writeUTF(GameData.userId != null ? GameData.userId : "");
            DebugLog.verboseCall(TAG, "send", tag);
            NetRequest.send(act, bos.toByteArray(), new ShopHttpListener(this), tag, true);
        } catch (IOException e) {
            // A failure while building the body clears the flag here, so the next click can try
            // again.
            requesting = false;
            e.printStackTrace();
        }
    }

    /** The energy button's click. */
    private class EnergyBuyClick implements ClickListener {
        public boolean onClick(Widget widget) {
            buyEnergy();
            return true;
        }
    }

    /** The close button's click. */
    private class CloseClick implements ClickListener {
        public boolean onClick(Widget widget) {
            close();
            return true;
        }
    }

    @Override
    public void close() {
        // Only the static reference is dropped and the city scene goes back to state 0, so the
        // next create builds a fresh panel.
        instance = null;
        com.eldato.XianMo_OL.CityScene.getInstance().state = 0;
    }

    @Override
    public void drawFrame(GL10 gl) {
        Graphics g = Graphics.get(gl);
        // Centres the 400 by 240 box: on an 800 by 480 screen it starts at (200, 120).
        int x = getWidth() / 2 - 200;
        int y = getHeight() / 2 - 120;
        g.fillRect(gl, x, y, 400, 240, 0xE0202838);
        // Positions are set again every frame, so hit areas follow the box when the screen size
        // changes.
        closeButton.setPosition(x + 400 - closeButton.getWidth(), y);
        closeButton.draw(gl);
        copperBuyButton.setPosition(x + 40, y + 150);
        energyBuyButton.setPosition(x + 230, y + 150);
        copperBuyButton.draw(gl);
        energyBuyButton.draw(gl);
        if (copperBought) {
            // The effects sit 60 px right of each buy button's left edge and 50 px above its top.
            copperEffect.draw(gl, x + 100, y + 100);
        }
        if (energyBought) {
            energyEffect.draw(gl, x + 290, y + 100);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ors short-circuit, so the first button that takes the event hides it from the rest.
        // The final true swallows the touch even when no button takes it.
        return closeButton.onTouch(event) || copperBuyButton.onTouch(event) || energyBuyButton.onTouch(event) || true;
    }
}
