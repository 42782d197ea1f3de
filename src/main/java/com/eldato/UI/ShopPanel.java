/*
 * A single full-screen widget with two tabs, where drawing and touch handling both switch on
 * currentTab (1 or 2). refresh runs refreshList, refreshPanel and refreshStatus in that order,
 * since refreshPanel reads the list and selection that refreshList sets. Every action goes through
 * send, which writes the request code, the user id and some ints, sets waitingForServer and posts
 * to the one shared ExchangeNetListener. exchange first leaves its counts on that listener. The
 * row of bottom buttons comes from shownButtons, which drawFrame and onTouchEvent both call, so
 * what is drawn and what can be touched match.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.NpcTask;
import com.eldato.XianMo_OL.PartnerTable;
import com.eldato.XianMo_OL.Pet;
import com.eldato.XianMo_OL.ShopTable;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The god-general panel (请神, city menu 30). Tab 1 summons god generals, once (1502; free while
 * the day's free summons last, then for costValue gold) or ten times (1506), and exchanges the
 * stage stones, four of one kind for one of the next (1503). Tab 2 shows the god generals
 * (partners, the same list as pets): raising one's stage with stones (1504), giving the stones
 * back (1505) and choosing the special move of stage 3, 5 or 8 (404). The replies come to
 * ExchangeNetListener.
 *
 * A city shop opened from an NPC (openNormalShop) is the GoodsPage held in panel.
 */
public class ShopPanel extends Widget {
    static final String TAG = ShopPanel.class.getSimpleName() + " ";
    /**
     * The group passed to ImageLoader.load for this panel's images.
     */
    static final int IMAGE_GROUP = 30;

    /** Ask before a single summon, a ten-times summon and a stage-up. */
    static boolean confirmSummon = true;
    static boolean confirmTenSummon = true;
    static boolean confirmUpgrade = true;

    /** The city shop opened from an NPC. */
    public static GoodsPage panel;

    /**
     * Replaced by each create and cleared by close; panel and the confirm flags are static too, so
     * they outlive it.
     */
    private static ShopPanel instance;

    /** Lines of the summon status, each shown or hidden by its id. */
    static class StatusView {
        /**
         * Parallel arrays of the same length. An id outside them throws, and drawFrame lists the
         * shown lines in array order whatever order they were shown in.
         */
        final String[] texts;
        final boolean[] shown;

        StatusView(String... texts) {
            this.texts = texts;
            this.shown = new boolean[texts.length];
        }

        void showText(int id) {
            shown[id] = true;
        }

        void hideText(int id) {
            shown[id] = false;
        }
    }

    /** The cost of the next summon, drawn in its colours. */
    static class Label {
        /**
         * The default -1 is opaque white. drawFrame copies color into the paint for the cost line.
         */
        int color = -1;
        int shadowColor = 0xFF000000;

        void setColor(int color) {
            this.color = color;
        }

        void setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
        }
    }

    /** The summon button: a text or a picture on its background. */
    public static class SummonButton extends Button2 {
        SummonButton(Context context) {
            super(context);
        }

        public void setContent(String text) {
            setText(text);
        }

        /**
         * A null image is ignored and the button keeps what it showed.
         */
        public void setContent(Image image) {
            if (image != null) {
                setImage(image);
            }
        }
    }

    /**
     * One listener serves every request, so the fields exchange sets on it stay until the next
     * exchange overwrites them.
     */
    final ExchangeNetListener listener = new ExchangeNetListener(this);
    boolean waitingForServer;
    int currentTab = 1;
    boolean infoShown;

    // summoning
    public SummonButton summonButton;
    public Image summonBackground;
    public Image summonIcon;
    CheckBoxWidget tenTimesCheckBox;
    Label costLabel = new Label();
    int lackColor = 0xFFFF3030;
    int lackShadowColor = 0xFF400000;
    int normalColor = 0xFFFFFF00;
    int normalShadowColor = 0xFF000000;
    int summonCost;
    int costValue;
    StatusView statusView = new StatusView("今日免费请神", "请神消耗金锭");
    /**
     * Index 0 is the free-summon line and index 1 the ingot-cost line; refreshStatus shows exactly
     * one of them.
     */
    int hideTextId = 0;
    int showTextId = 1;
    short selectedId;
    short[][] purchasedItems;
    boolean rewardsLoaded;
    long lastRefreshTime;
    int pendingStep;
    int whiteCount;
    int greenCount;
    int blueCount;
    int purpleCount;
    int orangeCount;

    // exchanging stones
    TextInput amountInput;
    int exchangeType;
    /** [1, how many stones of a kind make one of the next]. */
    int[] exchangeRate = {1, 4};
    boolean exchangeInputShown;
    int[] exchangeItems;
    /**
     * Stone counts by kind: slot i holds kind i + 1.
     */
    int[] slotCounts = new int[5];
    Button2 maxAmountButton;

    // the god generals
    AttributeNames[] pets;
    AttributeNames[] partners;
    int selectedIndex;
    byte selectedKind;
    int skillTier;
    int currentStageIndex;
    String stageName = "";
    int stageCost;
    int upgradeCurrencyIndex;
    String upgradeCurrencyName = "";
    int upgradeCost;
    boolean stage3Reached;
    boolean stage5Reached;
    boolean stage8Reached;
    long effectEndTime;
    int previewWidth = 160;
    int previewHeight = 200;

    Button2 tabOneButton;
    Button2 tabTwoButton;
    Button2 returnStoneButton;
    private Button2 closeButton;
    private Button2 infoButton;
    private Button2 upgradeButton;
    private Button2[] skillButtons;
    private Button2[] exchangeButtons;
    private Button2 exchangeConfirmButton;
    private Button2 exchangeCancelButton;
    private Paint paint;

    private ShopPanel(android.content.Context context) {
        super(context);
        setPosition(0, 0);
        setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(GameData.textSize);
        paint.setColor(-1);
        // Background and icon for the summon button, loaded once per panel.
        summonBackground = ImageLoader.load("/btn/menu_btn02.png", IMAGE_GROUP);
        summonIcon = ImageLoader.load("/btn/menu_btn_act.png", IMAGE_GROUP);
        summonButton = new SummonButton(context);
        summonButton.setSize(120, 44);
        summonButton.setBackground(summonBackground);
        summonButton.setContent("请神");
        summonButton.setClickListener(new SummonClickHandler(this));
        tenTimesCheckBox = new CheckBoxWidget(context);
        tenTimesCheckBox.setText("十连");
        tenTimesCheckBox.setSize(80, 36);
        tenTimesCheckBox.setClickListener(new SummonButtonHandler(this));
        tabOneButton = button("请神", null);
        tabOneButton.setClickListener(new TouchButtonHandlerB(this));
        tabTwoButton = button("神将", null);
        tabTwoButton.setClickListener(new TouchButtonHandler(this));
        closeButton = button("关闭", new CloseClickHandler(this));
        infoButton = button("说明", new OpenPanelAHandler(this));
        upgradeButton = button("升阶", new UpgradeClickHandler(this));
        returnStoneButton = button("返还", null);
        returnStoneButton.setClickListener(new ReturnTierTouchHandler(this));
        skillButtons = new Button2[] {button("三阶绝招", new SwitchSkillTier3Handler(this)),
                button("五阶绝招", new SwitchSkillTier5Handler(this)), button("八阶绝招", new SwitchSkillTier8Handler(this))};
        // Four exchange buttons for kinds 1 to 4; type is a final copy of i + 1 so each anonymous
        // listener captures its own kind.
        exchangeButtons = new Button2[4];
        for (int i = 0; i < exchangeButtons.length; i++) {
            final int type = i + 1;
            exchangeButtons[i] = button("兑换" + type, new ClickListener() {
                @Override
                public boolean onClick(Widget widget) {
                    exchangeType = type;
                    // Showing the input also makes shownButtons append the max, confirm and cancel
                    // buttons.
                    exchangeInputShown = true;
                    return true;
                }
            });
        }
        amountInput = new TextInput(context);
        amountInput.setHint("兑换数量");
        amountInput.setSize(160, 36);
        amountInput.setListener(new NumberInputListener(this));
        maxAmountButton = button("最大", null);
        maxAmountButton.setClickListener(new MaxAmountTouchHandler(this));
        exchangeConfirmButton = button("确定", new ExchangeConfirmHandler(this));
        exchangeCancelButton = button("取消", new ClearInputHandler(this));
    }

    /**
     * Every button made here is 96 by 40. A null listener leaves the button without one, so a
     * caller can attach a handler that needs the button first.
     */
    private Button2 button(String text, ClickListener clickListener) {
        Button2 button = new Button2(getContext());
        button.setText(text);
        button.setSize(96, 40);
        if (clickListener != null) {
            button.setClickListener(clickListener);
        }
        return button;
    }

    public static void create(Context context) {
        instance = new ShopPanel(context);
    }

    public static ShopPanel getInstance() {
        return instance;
    }

    /**
     * Opens the city shop of the NPC's city on its items (shopType 9) or equipment (10).
     */
    public static void open(Context context, int shopType, NpcTask npc) {
        // The shop table is loaded on first use.
        if (ShopTable.shopIds == null) {
            ShopTable.load();
        }
        // The NPC's city picks the shop row. A negative index, as for a null npc, falls back to
        // row 0.
        int row = npc != null ? GameUtil.indexOf(ShopTable.shopIds, npc.getCityId()) : -1;
        panel = GoodsPage.open(context, Math.max(row, 0), shopType);
    }

    /**
     * What the god general at the player's side (the current pet) adds to the attribute statId of
     * a role; 0 without one.
     */
    public static int getGodGeneralBonus(AttributeNames role, int statId) {
        // The value comes from the current pet alone.
        Pet current = GameData.getInstance().petCurrent;
        return current != null ? current.getStatValue(statId) : 0;
    }

    // ------------------------------------------------------------------ costs

    /** The gold of a summon once count summons were made: free below maxCount, then 15. */
    static int calcCostFor(ShopPanel panel, int count) {
        // With maxCount 3, counts 0, 1 and 2 cost 0 and count 3 and later cost 15.
        return count < GameData.getInstance().maxCount ? 0 : 15;
    }

    /** The gold of the next summon. */
    int computeCost() {
        return calcCostFor(this, GameData.getInstance().currentCount);
    }

    /** The gold of a single summon after summonsToday of them: free while the day's free ones last. */
    int summonCostFor(int summonsToday) {
        // The threshold check matches calcCostFor, but a paid summon is priced from currentCount
        // through computeCost, not from summonsToday.
        return summonsToday < GameData.getInstance().maxCount ? 0 : computeCost();
    }

    /** The gold of the next ten summons, each at its own price. */
    int tenSummonCost() {
        // Each of the ten is priced at its own position. With maxCount 5 and currentCount 2,
        // counts 2 to 4 are free and the other seven cost 15 each, 105 in all.
        int total = 0;
        for (int i = 0; i < 10; i++) {
            total += calcCostFor(this, GameData.getInstance().currentCount + i);
        }
        return total;
    }

    /** "获得：" and the names of the god generals summoned. */
    static String buildMessage(ShopPanel panel, short[] ids) {
        // Names are joined by "、"; an empty array gives the prefix alone.
        StringBuilder text = new StringBuilder("获得：");
        for (int i = 0; i < ids.length; i++) {
            text.append(i > 0 ? "、" : "").append(PartnerTable.nameOf(ids[i]));
        }
        return text.toString();
    }

    // ------------------------------------------------------------------ requests

    private void send(int act, String tag, int... values) {
        // Body: a 2-byte code, the length-prefixed user id, then each value as a 4-byte int in
        // argument order. waitingForServer is set only after the body is built, so an IOException
        // leaves it as it was.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(act);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            for (int value : values) {
                out.writeInt(value);
            }
            waitingForServer = true;
            DebugLog.verboseCall(TAG, "send", tag + " 请求编号：" + act);
            NetRequest.send(act, bytes.toByteArray(), listener, tag, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void summonOnce() {
        // The single price goes into both fields, so the drawn cost and costValue agree.
        summonCost = summonCostFor(GameData.getInstance().currentCount);
        costValue = summonCost;
        send(1502, "请神一次");
    }

    void summonTen() {
        // Only costValue gets the ten-summon total; summonCost, which drawFrame shows, keeps the
        // single price.
        costValue = tenSummonCost();
        send(1506, "请神十次");
    }

    /**
     * Exchanges need stones of kind type for amount stones of the next kind (itemId).
     */
    void exchange(int itemId, int amount, int type, int need) {
        // Stored before sending, so the reply handler can read the kind, the stones spent and the
        // stones gained.
        listener.exchangeIndex = type;
        listener.exchangeCount = need;
        listener.exchangeReward = amount;
        exchangeItems = new int[] {type, itemId};
        // The body order is itemId, amount, type, unlike the parameter order.
        send(1503, "兑换升阶石", itemId, amount, type);
    }

    /** Raises the stage of the god general instanceId. */
    void upgradeRank(int instanceId) {
        send(1504, "神将升阶", instanceId);
    }

    /** Gives the stage stones of the god general instanceId back; it returns to stage 1. */
    void resetRank(int instanceId) {
        send(1505, "返还升阶石", instanceId);
    }

    /** Uses the special move of stage tier for the god general recordId. */
    void switchSkill(int recordId, int tier) {
        // The tier is stored before the request goes out.
        selectedKind = (byte) tier;
        send(404, "切换绝招", recordId, tier);
    }

    // ------------------------------------------------------------------ refreshing

    /** Counts the stones of slot (kind slot + 1) again. */
    static void refreshSlot(ShopPanel panel, int slot) {
        // A slot outside the five kinds is ignored.
        if (slot >= 0 && slot < panel.slotCounts.length) {
            panel.slotCounts[slot] = GameData.getInstance().getItemCount(slot + 1);
        }
    }

    /** Takes the god generals again, keeping the selection inside the list. */
    void refreshList() {
        // Both fields point at the same team array. The selection returns to 0 when the list is
        // null or has shrunk below it.
        pets = GameData.getInstance().teamRoles;
        partners = pets;
        if (partners == null || selectedIndex >= partners.length) {
            selectedIndex = 0;
        }
    }

    /** What the selected god general's next stage needs: which stone and how many. */
    void refreshPanel() {
        // With no god generals, the previous stage figures stay as they were.
        if (partners == null || partners.length == 0) {
            return;
        }
        // Looks up the next stage (godPhase + 1) and uses only the first entry, [stone kind,
        // count]. For example {{3, 8}} gives stone index 2, the name of kind 3 and a cost of 8.
        short[][] need = AttributeNames.getSkillSet(partners[selectedIndex].getNum(), partners[selectedIndex].godPhase + 1);
        if (need != null && need.length > 0) {
            // Kind minus one, the same indexing as slotCounts.
            upgradeCurrencyIndex = need[0][0] - 1;
            upgradeCurrencyName = PartnerTable.itemNameOf(need[0][0]);
            upgradeCost = need[0][1];
            currentStageIndex = upgradeCurrencyIndex;
            stageName = upgradeCurrencyName;
            stageCost = upgradeCost;
        }
    }

    /** The summon price and which status line shows. */
    void refreshStatus() {
        // costValue is reset to the next single summon's price, replacing any ten-summon total.
        costValue = computeCost();
        summonCost = summonCostFor(GameData.getInstance().currentCount);
        // A free summon shows the free line and hides the cost line; otherwise the reverse.
        if (summonCost == 0) {
            statusView.showText(hideTextId);
            statusView.hideText(showTextId);
        } else {
            statusView.hideText(hideTextId);
            statusView.showText(showTextId);
        }
        // The colours compare ingots with the single-summon price, not with the ten-summon total.
        boolean lack = GameData.getInstance().getCoin() < summonCost;
        costLabel.setColor(lack ? lackColor : normalColor);
        costLabel.setShadowColor(lack ? lackShadowColor : normalShadowColor);
        for (int i = 0; i < slotCounts.length; i++) {
            refreshSlot(this, i);
        }
    }

    @Override
    public void refresh() {
        // Order matters: refreshPanel indexes partners[selectedIndex], which refreshList has just
        // brought back into range.
        refreshList();
        refreshPanel();
        refreshStatus();
    }

    @Override
    public void close() {
        setVisible(false);
        // The city scene goes back to the state this panel was opened from.
        CityScene.getInstance().state = getParentState();
        instance = null;
    }

    // ------------------------------------------------------------------ drawing and touch

    private Button2[] shownButtons() {
        // Tab 1 gives the four exchange buttons, or seven while the amount input is shown. Any
        // other tab gives the upgrade, return and three move buttons.
        if (currentTab == 1) {
            Button2[] shown = new Button2[exchangeButtons.length + (exchangeInputShown ? 3 : 0)];
            System.arraycopy(exchangeButtons, 0, shown, 0, exchangeButtons.length);
            if (exchangeInputShown) {
                shown[exchangeButtons.length] = maxAmountButton;
                shown[exchangeButtons.length + 1] = exchangeConfirmButton;
                shown[exchangeButtons.length + 2] = exchangeCancelButton;
            }
            return shown;
        }
        return new Button2[] {upgradeButton, returnStoneButton, skillButtons[0], skillButtons[1], skillButtons[2]};
    }

    @Override
    public void drawFrame(GL10 gl) {
        Graphics g = Graphics.get(gl);
        g.fillRect(gl, getX(), getY(), getWidth(), getHeight(), 0xE0182030);
        tabOneButton.setPosition(getX() + 20, getY() + 10);
        tabTwoButton.setPosition(getX() + 126, getY() + 10);
        infoButton.setPosition(getX() + getWidth() - 216, getY() + 10);
        closeButton.setPosition(getX() + getWidth() - 110, getY() + 10);
        tabOneButton.draw(gl);
        tabTwoButton.draw(gl);
        infoButton.draw(gl);
        closeButton.draw(gl);
        // Content origin. onTouchEvent uses the same 80 px offset and 30 px rows to map taps to
        // god generals.
        int x = getX() + 30;
        int y = getY() + 80;
        if (currentTab == 1) {
            // Only shown status lines take space, 30 px each, so the cost line moves up when one
            // is hidden.
            for (int i = 0; i < statusView.texts.length; i++) {
                if (statusView.shown[i]) {
                    g.drawString(gl, statusView.texts[i], x, y, 20, paint);
                    y += 30;
                }
            }
            paint.setColor(costLabel.color);
            g.drawString(gl, "消耗：" + summonCost + "金锭  今日已请神" + GameData.getInstance().currentCount + "次", x, y, 20, paint);
            // Reset to white so later text is not tinted by the cost colour.
            paint.setColor(-1);
            summonButton.setPosition(x, y + 40);
            tenTimesCheckBox.setPosition(x + 140, y + 44);
            summonButton.draw(gl);
            tenTimesCheckBox.draw(gl);
            y += 110;
            for (int i = 0; i < slotCounts.length; i++) {
                // The five stone counts sit in one row, 140 px apart.
                g.drawString(gl, PartnerTable.itemNameOf(i + 1) + "：" + slotCounts[i], x + i * 140, y, 20, paint);
            }
            if (exchangeInputShown) {
                amountInput.setPosition(x, y + 90);
                amountInput.draw(gl);
            }
        } else if (partners != null && partners.length > 0) {
            for (int i = 0; i < partners.length; i++) {
                // The selected god general is drawn in yellow.
                paint.setColor(i == selectedIndex ? 0xFFFFFF00 : -1);
                g.drawString(gl, partners[i].name, x, y + i * 30, 20, paint);
            }
            paint.setColor(-1);
            g.drawString(gl, "升阶需要：" + upgradeCost + "个" + upgradeCurrencyName, x + 220, y, 20, paint);
        } else {
            g.drawString(gl, "还没有神将", x, y, 20, paint);
        }
        if (infoShown) {
            g.drawString(gl, "请神可得神将，神将升阶需要升阶石，四颗可兑换一颗高一级的升阶石。", x, getY() + getHeight() - 90, 20, paint);
        }
        // Laid out left to right along the bottom with 8 px gaps; touches use the positions set
        // here in the last frame.
        Button2[] buttons = shownButtons();
        int bx = getX() + 30;
        for (Button2 button : buttons) {
            button.setPosition(bx, getY() + getHeight() - 50);
            button.draw(gl);
            bx += button.getWidth() + 8;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any release outside the info button closes the info text, and the same event then goes
        // on through the checks below.
        if (infoShown && event.getAction() == MotionEvent.ACTION_UP && !infoButton.contains((int) event.getX(), (int) event.getY())) {
            new ClosePanelHandler(this).onClick(this);
        }
        // Header buttons get the touch first.
        if (closeButton.onTouch(event) || infoButton.onTouch(event) || tabOneButton.onTouch(event) || tabTwoButton.onTouch(event)) {
            return true;
        }
        if (currentTab == 1) {
            // && binds tighter than ||, so the amount input is asked only while it is shown.
            if (summonButton.onTouch(event) || tenTimesCheckBox.onTouch(event) || exchangeInputShown && amountInput.onTouch(event)) {
                return true;
            }
        } else if (partners != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Each row is 30 px. With the panel at 0, a release at y 145 gives (145 - 80) / 30 =
            // 2, the third god general. Division truncates toward zero, so releases up to 29 px
            // above the list also give row 0.
            int row = ((int) event.getY() - getY() - 80) / 30;
            // Only taps left of x + 220, where the stage-need text begins, select a row.
            if ((int) event.getX() < getX() + 220 && row >= 0 && row < partners.length) {
                selectedIndex = row;
                refreshPanel();
            }
        }
        for (int i = 0; i < skillButtons.length; i++) {
            // The tier is set from whichever move button holds the touch, on any action and before
            // the buttons see the event, so it is in place when that button's handler runs: index
            // 0 gives 3, 1 gives 5, 2 gives 8.
            if (currentTab == 2 && skillButtons[i].contains((int) event.getX(), (int) event.getY())) {
                skillTier = i == 0 ? 3 : i == 1 ? 5 : 8;
            }
        }
        // The bottom row goes last, after the header and tab content have passed on the touch.
        for (Button2 button : shownButtons()) {
            if (button.onTouch(event)) {
                return true;
            }
        }
        // The panel swallows every touch, handled or not.
        return true;
    }
}
