/*
 * The expedition panel keeps its tables and run state in static fields shared by whatever instance
 * is showing. loadConfig fills parallel copy, item and refresh tables from the config text, and
 * build then makes one button and one RewardSource per copy. A copy click calls enter, which
 * checks gold and reaches the server through send, where requestPending allows only one request in
 * flight. Round timers from addTimers and startNext lead to openStage asking for each find, while
 * saveCopyItem and refreshSlot track cells still to collect and applyRewards credits money.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * The expedition scene (远征, city scene 67). A run into a copy (act 2552) lasts the copy's duration,
 * in rounds; each round brings a find (act 2553), which is collected one by one (act 2554) or all at
 * once (act 2555); boxes among them are opened with act 2556. NetResponseHandler2 applies the
 * replies. The copies, their times and costs, and the names of the finds come from
 * /data/expedition.txt ("copy:" rows id, name, duration s, round s, gold; "item:" rows id, name;
 * "refresh:" rows kind, state, minutes).
 */
public class GuildPanel extends Widget {
    static final String TAG = GuildPanel.class.getSimpleName() + " ";
    static final String logTag = TAG;
    private static final int IMAGE_GROUP = 67;

    /**
     * The single panel in use; the close button sets it back to null, so the next create builds a
     * new one.
     */
    static GuildPanel instance;
    /**
     * Guards the swap of countdown in startTimer, so an old countdown is removed before its
     * replacement is registered.
     */
    static final Object lock = new Object();
    /**
     * copyIds, copyNames, copyDurations, roundDurations and copyCosts are parallel arrays in the
     * order of the "copy:" rows, so one index reaches every column of a copy.
     */
    static int[] copyIds;
    static String[] copyNames;
    /** Milliseconds a run and one of its rounds last, by copy. */
    static long[] copyDurations;
    static long[] roundDurations;
    static int[] copyCosts;
    static int[] itemIds;
    static String[] itemNames;
    /**
     * One row per "refresh:" line: kind, state and minutes, always three columns.
     */
    private static int[][] refreshIntervals;

    /**
     * Set by send just before a request goes out; while it is set, send drops new requests and
     * onTouch swallows every touch.
     */
    static boolean requestPending;
    static int exploreCount;
    static int currentCopyId;
    static int pageOffset;
    static int guessCount;
    static int contribution;
    static long exploreTime;
    static int exploreMax;
    static int exploreState;
    static JSONArray exploreData;
    /** The finds of the current run, as the server sent them. */
    static JSONArray cachedItems;
    static JSONArray cachedRewards;
    /** Cells whose find is still to be collected. */
    static int[] pendingSlots;
    static Runnable pendingTask;
    /** The run's round timers, fired one after the other, and what each one asks for. */
    static Countdown[] pendingList;
    static int pendingIndex;
    static int[] pendingArgs;
    static Countdown countdown;
    static Object currentInfo;
    static TreasureBoxView treasureBoxView;

    final Context context;
    /**
     * A value of -1 marks the cached copper, experience and gold as stale; applyRewards resets all
     * three to it after crediting a reward.
     */
    long cachedCopper = -1;
    long cachedExperience = -1;
    long cachedGold = -1;
    int outlineColor = 0xff000000;
    int fontHeight;
    Paint font;
    Image slotBackground;
    Image buttonNormal;
    Image buttonPressed;
    Image buttonDone;
    Image buttonDonePressed;
    private Button2[] copyButtons;
    /** Each copy's finds; the run under way is currentInfo's. */
    private RewardSource[] sources;
    private Button2 closeButton;
    private Button2 shareButton;

    private GuildPanel(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Creates the panel lazily without calling build, so closeButton stays null and onTouch
     * returns false until create has run.
     */
    public static GuildPanel getInstance(Context context) {
        if (instance == null) {
            instance = new GuildPanel(context);
        }
        return instance;
    }

    public static GuildPanel getInstance() {
        return instance;
    }

    public static void create(Context context) {
        instance = new GuildPanel(context);
        instance.build();
    }

    /** Image group of the scene's pictures. */
    static int getResourceContext() {
        return IMAGE_GROUP;
    }

    /**
     * Every table is cleared first, so a missing file leaves them all null rather than keeping the
     * last load's data.
     */
    public static void loadConfig() {
        String text = GameUtil.readText("/data/expedition.txt");
        copyIds = null;
        copyNames = null;
        copyDurations = null;
        roundDurations = null;
        copyCosts = null;
        itemIds = null;
        itemNames = null;
        if (text == null) {
            return;
        }
        // A row "5, name, 600, 60, 20" gives copy 5 a 600000 ms run, 60000 ms rounds and a cost of
        // 20 gold.
        String[][] copies = GameUtil.parseSection(text, "copy:", "end", null, "\t");
        copyDurations = new long[copies == null ? 0 : copies.length];
        roundDurations = new long[copyDurations.length];
        for (int i = 0; i < copyDurations.length; i++) {
            copyIds = GameUtil.appendInt(copyIds, GameUtil.parseInt(copies[i][0]));
            copyNames = GameUtil.appendString(copyNames, copies[i][1]);
            copyDurations[i] = GameUtil.parseInt(copies[i][2]) * 1000L;
            // A round column of 0 or less is raised to 1, so a round never lasts under 1000 ms.
            roundDurations[i] = Math.max(1, GameUtil.parseInt(copies[i][3])) * 1000L;
            copyCosts = GameUtil.appendInt(copyCosts, GameUtil.parseInt(copies[i][4]));
        }
        String[][] items = GameUtil.parseSection(text, "item:", "end", null, "\t");
        for (int i = 0; items != null && i < items.length; i++) {
            itemIds = GameUtil.appendInt(itemIds, GameUtil.parseInt(items[i][0]));
            itemNames = GameUtil.appendString(itemNames, items[i][1]);
        }
        String[][] refresh = GameUtil.parseSection(text, "refresh:", "end", null, "\t");
        // Rows are allocated with exactly three columns, and each row's three fields are parsed
        // into them below.
        refreshIntervals = new int[refresh == null ? 0 : refresh.length][3];
        for (int i = 0; i < refreshIntervals.length; i++) {
            for (int j = 0; j < 3; j++) {
                refreshIntervals[i][j] = GameUtil.parseInt(refresh[i][j]);
            }
        }
    }

    /** Milliseconds between refreshes of kind in state; 0 when the table has no row. */
    public static long getRefreshInterval(int kind, int state) {
        // A row "1, 2, 30" answers kind 1 in state 2 with 30 × 60000 = 1800000 ms; a null table or
        // no match falls through to 0.
        for (int i = 0; refreshIntervals != null && i < refreshIntervals.length; i++) {
            if (refreshIntervals[i][0] == kind && refreshIntervals[i][1] == state) {
                return refreshIntervals[i][2] * 60000L;
            }
        }
        return 0L;
    }

    /**
     * An unknown id returns 0, so enter then uses the first copy's cost.
     */
    static int indexOfCopy(int copyId) {
        for (int i = 0; copyIds != null && i < copyIds.length; i++) {
            if (copyIds[i] == copyId) {
                return i;
            }
        }
        return 0;
    }

    public static void setExploreState(long time, int max, int state) {
        exploreTime = time;
        exploreMax = max;
        exploreState = state;
    }

    public static void setGuessCount(int count) {
        guessCount = count;
    }

    public static void setExploreTime(long time) {
        exploreTime = time;
    }

    public static void setExploreData(JSONArray data) {
        exploreData = data;
    }

    public static void setContribution(int value) {
        contribution = value;
    }

    static void updateExploreInfo(int count) {
        exploreCount = count;
    }

    /**
     * Replaces the whole list of finds, whereas saveCopyItem appends one find at a time.
     */
    static void saveExpedition(JSONArray items) {
        cachedItems = items;
    }

    static void saveCopyItem(JSONArray item, int copyNo) {
        // Starts an empty list when none was saved yet, then records the find's cell in
        // pendingSlots until refreshSlot removes it.
        cachedItems = cachedItems == null ? new JSONArray() : cachedItems;
        cachedItems.put(item);
        pendingSlots = GameUtil.appendInt(pendingSlots, copyNo);
    }

    static void logExpedition(String text) {
        ActionLogger.logToFile("远征", 0, 0, text);
    }

    /**
     * Rewards arrive as [kind, amount] rows: 1 copper, 2 experience, 3 gold; other kinds are goods
     * the bag update brings.
     */
    static void applyRewards(int act, JSONArray rewards) {
        // The rows are kept in cachedRewards before they are applied. For [[1,500],[3,10]], 500
        // copper and 10 gold are added under the given act; a row of another kind adds nothing,
        // and an entry that is not an array goes to GameItem.updateGoods as an object.
        cachedRewards = rewards;
        for (int i = 0; i < rewards.length(); i++) {
            JSONArray row = rewards.optJSONArray(i);
            if (row == null) {
                GameItem.updateGoods(act, 1, rewards.optJSONObject(i), 1);
                continue;
            }
            int kind = row.optInt(0);
            int amount = row.optInt(1);
            if (kind == 1) {
                GameData.getInstance().addMoney(act, 1, amount);
            } else if (kind == 2) {
                GameData.getInstance().addExpPool(act, 1, amount);
            } else if (kind == 3) {
                GameData.getInstance().addCoin(act, 1, amount);
            }
        }
        // The reset is skipped when no panel exists.
        if (instance != null) {
            instance.cachedCopper = -1;
            instance.cachedExperience = -1;
            instance.cachedGold = -1;
        }
    }

    /** The run's end: the menu icon shows again when the countdown runs out. */
    static void startTimer(long duration) {
        synchronized (lock) {
            if (countdown != null) {
                DialogManager.getInstance().removeTimer(countdown);
            }
            countdown = new Countdown(DialogManager.getInstance(), duration, new ExitCallback());
            DialogManager.getInstance().addTimer(countdown);
        }
        // Function 67's menu icon stays hidden while the run lasts; the act 2557 push in
        // getSocketListener shows it again.
        PowerPanel.getCurrent().setFunctionVisible(67, false);
    }

    /** count round timers of roundMs each; each asks for the round's find of copy copyId. */
    static void addTimers(long roundMs, int count, int copyId) {
        // Replaces any previous round set. Timer i fires after roundMs × (i + 1), so 60000 ms
        // rounds with count 3 end at 60 s, 120 s and 180 s. Only the first timer is started here;
        // SequenceCallback receives the round number i + 1 and the index i.
        pendingList = new Countdown[count];
        pendingArgs = new int[count];
        pendingIndex = 0;
        for (int i = 0; i < count; i++) {
            pendingArgs[i] = copyId;
            pendingList[i] = new Countdown(DialogManager.getInstance(), roundMs * (i + 1), new SequenceCallback(i + 1, i));
        }
        if (count > 0) {
            startNext(pendingList[0], copyId, 0, 1);
        }
    }

    /** Runs the next round timer. */
    static void startNext(Countdown timer, int copyId, int slot, int stage) {
        // Only copyId is kept from the arguments; openStage later sends it together with the
        // stage.
        currentCopyId = copyId;
        DialogManager.getInstance().addTimer(timer);
    }

    /** A round ended: ask for its find (act 2553). */
    static void openStage(Object info, int stage) {
        // info is cast to RewardSource, so passing any other type throws ClassCastException; the
        // stage rides on the handler as copyNo.
        NetResponseHandler2 handler = new NetResponseHandler2();
        handler.copyNo = stage;
        handler.source = (RewardSource) info;
        send(2553, new int[]{currentCopyId, stage}, handler, "获得一次宝贝");
    }

    /** Opens the box in cell slotIndex (act 2556). */
    void openTreasureBox(RewardSlot slot, int type, int slotIndex, int extra) {
        NetResponseHandler2 handler = new NetResponseHandler2();
        handler.slot = slot;
        handler.source = slot.source;
        send(2556, new int[]{type, slotIndex, extra}, handler, "打开宝箱");
    }

    /** Collects the find in cell slotIndex (act 2554). */
    void receiveItem(RewardSource source, RewardSlot slot, int slotIndex) {
        NetResponseHandler2 handler = new NetResponseHandler2();
        handler.source = source;
        handler.slot = slot;
        send(2554, new int[]{slotIndex}, handler, "收获物品");
    }

    /** Starts loops runs into copy copyId (act 2552). */
    void enter(RewardSource source, int copyId, int loops) {
        // The cost is the copy's gold times loops: 20 gold with 3 loops costs 60, so a role
        // holding 50 gets the shortage message and no request is sent.
        int index = indexOfCopy(copyId);
        int cost = copyCosts == null ? 0 : copyCosts[index] * loops;
        if (GameData.getInstance().getCoin() < cost) {
            MessageBox.showMessage("提示", "金锭不足！", null);
            return;
        }
        NetResponseHandler2 handler = new NetResponseHandler2();
        handler.source = source;
        // The loop count and the cost are stored on the handler that receives the act 2552 reply.
        handler.setLoops(loops);
        handler.setCost(cost);
        send(2552, new int[]{copyId, loops}, handler, "加入探险");
    }

    private static void send(int act, int[] args, NetResponseHandler2 handler, String tag) {
        // A request made while another is pending is dropped without any message.
        if (requestPending) {
            return;
        }
        try {
            // The body is a big-endian short act, the user id as modified UTF (an empty string
            // when null), then each argument as a four-byte int. For example, enter(copy 5, 1
            // loop) writes 2552, the id, 5 and 1.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeShort(act);
            out.writeUTF(GameData.userId != null ? GameData.userId : "");
            for (int i = 0; i < args.length; i++) {
                out.writeInt(args[i]);
            }
            // The flag is set only after the body is built, and the catch clears it again if
            // writing fails.
            requestPending = true;
            DebugLog.verbose(TAG, tag);
            NetRequest.send(act, buffer.toByteArray(), handler, tag, true);
        } catch (IOException e) {
            requestPending = false;
            e.printStackTrace();
        }
    }

    /** The treasure box view changed cell slotIndex: that cell's find is taken. */
    static void refreshSlot(int slotIndex) {
        // Drops every occurrence of slotIndex from pendingSlots, using CommonUtil.removeValue.
        pendingSlots = com.eldato.XianMo_OL.CommonUtil.removeValue(pendingSlots, slotIndex);
    }

    /** Shows slot rows of items from pageOffset moved by delta. */
    static void loadPage(ButtonListener host, Widget[] items, int total, int slot, int delta) {
        // The offset is clamped to the range 0 to total − slot. With total 10, slot 4, offset 5
        // and delta 3, it becomes min(8, 6) = 6, which shows items 6 to 9; when total is at most
        // slot, the offset is 0.
        pageOffset = Math.max(0, Math.min(pageOffset + delta, Math.max(0, total - slot)));
        host.clearItems();
        for (int i = pageOffset; items != null && i < items.length && i < pageOffset + slot; i++) {
            host.addItem(items[i]);
        }
    }

    /**
     * Shows every item with no paging and leaves pageOffset untouched.
     */
    static void reloadItems(ButtonListener host, Widget[] items) {
        host.clearItems();
        for (int i = 0; items != null && i < items.length; i++) {
            host.addItem(items[i]);
        }
    }

    private void build() {
        this.font = GameUtil.createPaint();
        this.font.setTextSize(16.0F);
        this.fontHeight = GameUtil.getFontHeight(this.font);
        // All of the panel's pictures load into image group 67.
        this.slotBackground = ImageLoader.loadImage("/ui/expedition_slot.png", IMAGE_GROUP);
        this.buttonNormal = ImageLoader.loadImage("/btn/menu_btn02.png", IMAGE_GROUP);
        this.buttonPressed = ImageLoader.loadImage("/btn/menu_btn02press.png", IMAGE_GROUP);
        this.buttonDone = ImageLoader.loadImage("/btn/menu_btn03.png", IMAGE_GROUP);
        this.buttonDonePressed = ImageLoader.loadImage("/btn/menu_btn03press.png", IMAGE_GROUP);
        int count = copyIds == null ? 0 : copyIds.length;
        this.copyButtons = new Button2[count];
        this.sources = new RewardSource[count];
        // Buttons stack 60 px apart starting at y = 100, and every source sits at (260, 100); only
        // currentInfo's source is drawn there.
        for (int i = 0; i < count; i++) {
            final int copyId = copyIds[i];
            final RewardSource source = new RewardSource(this, this.context, copyId);
            source.setPosition(260, 100);
            this.sources[i] = source;
            this.copyButtons[i] = new Button2(this.context);
            this.copyButtons[i].setText(copyNames[i]);
            this.copyButtons[i].setPosition(120, 100 + i * 60);
            this.copyButtons[i].setListener(new ClickListener() {
                @Override
                public boolean onClick(Widget widget) {
                    // currentInfo is set before enter runs, so the copy's source shows even when
                    // enter refuses for lack of gold.
                    currentInfo = source;
                    enter(source, copyId, 1);
                    return true;
                }
            });
        }
        this.shareButton = new Button2(this.context);
        this.shareButton.setText("分享");
        this.shareButton.setPosition(600, 40);
        this.shareButton.setListener(new ShareClickListener(this));
        this.closeButton = new Button2(this.context);
        this.closeButton.setText("返回");
        this.closeButton.setPosition(700, 40);
        this.closeButton.setListener(new ClickListener() {
            @Override
            public boolean onClick(Widget widget) {
                // Closing hides the panel, returns the city to its parent state and forgets the
                // instance.
                setVisible(false);
                CityScene.getInstance().state = getParentState();
                instance = null;
                return true;
            }
        });
    }

    /** Pushes of the expedition (act 2557) tell a run ended on the server. */
    public ResultListener getSocketListener() {
        return new ResultListener() {
            @Override
            public void onEvent(int act, String message, boolean success, long time) {
                // Only act 2557 is handled: it clears exploreTime and shows function 67's icon
                // again.
                if (act == 2557) {
                    exploreTime = 0L;
                    PowerPanel.getCurrent().setFunctionVisible(67, true);
                }
            }
        };
    }

    @Override
    public void drawFrame(GL10 gl) {
        // Drawing order puts the count label first, then the copy buttons, the current source, the
        // box view and finally the share and close buttons on top.
        Graphics g = Graphics.getInstance(gl);
        g.drawString(gl, "已探险次数：" + exploreCount, 120, 60, 20, this.font);
        for (int i = 0; this.copyButtons != null && i < this.copyButtons.length; i++) {
            this.copyButtons[i].draw(gl);
        }
        if (currentInfo != null) {
            ((RewardSource) currentInfo).draw(gl);
        }
        if (treasureBoxView != null) {
            treasureBoxView.draw(gl);
        }
        this.shareButton.draw(gl);
        this.closeButton.draw(gl);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Before build has run, or while the panel is hidden, touches pass on to what lies below.
        if (!isVisible() || this.closeButton == null) {
            return false;
        }
        if (requestPending) {
            return true;
        }
        // A visible box view takes touches ahead of everything else, and its own result is
        // returned.
        if (treasureBoxView != null && treasureBoxView.isVisible()) {
            return treasureBoxView.onTouch(event);
        }
        if (this.closeButton.onTouchEvent(event) || this.shareButton.onTouchEvent(event)) {
            return true;
        }
        for (int i = 0; this.copyButtons != null && i < this.copyButtons.length; i++) {
            if (this.copyButtons[i].onTouchEvent(event)) {
                return true;
            }
        }
        // The current source's result is ignored; the panel returns true either way, so no touch
        // reaches what lies under it.
        if (currentInfo != null) {
            ((RewardSource) currentInfo).onTouchEvent(event);
        }
        return true;
    }
}
