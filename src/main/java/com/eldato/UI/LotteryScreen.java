package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

/**
 * The faction activities screen (city menu 72): one card (ActivityPanel) a configured activity,
 * each entered through CityScene once the own faction's level and the activity's weekdays and
 * rounds allow it; the second tab lists the field bosses of the copies and whether each still
 * stands.
 *
 * The activities come from /data/fieldboss.txt: the acti section (id, title, type, faction level,
 * mode, weekdays split by "," or 0, time rule split by ",", icon, detail picture, background, tip,
 * name, note, card picture or 0, grey card picture or 0), the reward section (activity id, then
 * the reward's numbers), the char section (the bosses, by type, as Battle's monster table) and
 * the single values timeStep, extraStep, timedType,
 * requiredLevel, extra, enabled, steps, win, short and rate; the boss scene's map, mapName,
 * rolePos, bossArea, ani, enemyPos, music and sound, and its bossdata section (rows of numbers).
 * How often each activity ran (times) and which ones are hidden (flags) come from the server's
 * reply to 2807 (onResult), the field bosses from the login data (setFieldBoss).
 */
public class LotteryScreen extends Widget {
    static final String TAG = LotteryScreen.class.getSimpleName() + " ";
    static final int IMAGE_GROUP = 72;

    /** A field boss of a copy: its npc, whether it stands and, once beaten, the text shown. */
    public static class FubenNpc {
        public int npcId;
        public boolean fubenNpcNumber;
        public boolean fuben2NpcNumber;
        public String loseText;
    }

    static int[] ids;
    static String[] titles;
    static int[] types;
    static int[] levels;
    static int[] modes;
    static int[][] weightArrays;
    static String[][] timeRuleArrays;
    static int[][][] rewardTables;
    static String[] iconPaths;
    static String[] detailPaths;
    static String[] backgroundPaths;
    static String[] tipTexts;
    static String[] nameTexts;
    static String[] fileKeys;
    static String[] imageNormals;
    static String[] imageDisabled;
    /** Rows [activity id, times run]; [activity id, flag] (0 hides it). */
    static int[][] timesTable;
    static int[][] mFlags;
    static int timeStep;
    static int extraStep;
    /** The bosses' stats table (rows as Battle's monster table), by the activity's type. */
    static String[][] charNumber;
    static int timedType;
    public static int requiredLevel;
    static String extraTexts;
    static boolean enabledFlags;
    static int[] stepCounts;
    static int[] winSteps;
    static short[] shortRules;
    static int[] rateRules;
    /** The boss scene: map, second map layer, where the role stands, the boss's box (x, y, w, h),
     * its animation, the boss rows, where the enemies stand, the music and the fight sound. */
    static String mapKey;
    static String mapName;
    static int[] rolePos;
    static short[] bossArea;
    static String aniPath;
    static int[][] bossData;
    static int[] enemyPos;
    static String music;
    static int soundId;

    public static FubenNpc[] fubenNpcs;
    public static FubenNpc[] fuben2Npcs;
    /** Where the field boss view came back from (1 or 2). */
    public static int returnMode;
    static Countdown sessionTimer;
    /** The activities listed, in the order of the cards. */
    static ActivityInfo[] itemKeys;

    private static LotteryScreen instance;

    final String[] weekNames = {"一", "二", "三", "四", "五", "六", "日"};
    Paint textPaint;
    Image tagIcon;
    Image buttonImages;
    Image buttonPressed;
    Image tabOneName;
    Image tabTwoName;
    Button2 tabOneGroup;
    Button2 tabTwoGroup;
    int tabMode = 1;
    int selectedIndex;
    /** Set while the star request (2807) or its reply is under way. */
    public boolean pending;
    public boolean waiting;
    /** Shows the text of a beaten boss for a few seconds. */
    Countdown loseText;
    private String shownLoseText;
    private ActivityPanel[] panels = new ActivityPanel[0];
    private Button2 closeButton;
    private Button2 enterButton;

    private LotteryScreen(Context context) {
        super(context);
        setPosition(0, 0);
        setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(15);
        textPaint.setColor(-1);
        tagIcon = ImageLoader.loadImage("/ui/icon_accept.png", IMAGE_GROUP);
        buttonImages = ImageLoader.loadImage("/btn/menu_btn02.png", IMAGE_GROUP);
        buttonPressed = ImageLoader.loadImage("/btn/menu_btn03.png", IMAGE_GROUP);
        tabOneName = ImageLoader.loadImage("/ui/menu_opt01.png", IMAGE_GROUP);
        tabTwoName = ImageLoader.loadImage("/ui/menu_opt02.png", IMAGE_GROUP);
        tabOneGroup = button("活动", new ShowFirstTabHandler(this));
        tabOneGroup.setImage(tabOneName);
        tabOneGroup.setPressedImage(tabOneName);
        tabTwoGroup = button("野外BOSS", new ShowSecondTabHandler(this));
        tabTwoGroup.setImage(tabTwoName);
        tabTwoGroup.setPressedImage(tabTwoName);
        closeButton = button("关闭", new CloseButtonHandler2(this));
        enterButton = button("进入", new BuyItemHandler(this));
        build(context);
    }

    private Button2 button(String text, ClickListener listener) {
        Button2 button = new Button2(getContext());
        button.setText(text);
        button.setSize(100, 40);
        button.setClickListener(listener);
        return button;
    }

    /** Builds a card for each activity that is listed, not hidden and has a picture. */
    private void build(Context context) {
        if (ids == null) {
            loadConfig();
        }
        itemKeys = new ActivityInfo[0];
        panels = new ActivityPanel[0];
        for (int i = 0; ids != null && i < ids.length; i++) {
            ActivityInfo info = new ActivityInfo(this, ids[i]);
            if (info.hidden || info.imageNormal == null) {
                continue;
            }
            info.entrySource = 1;
            ActivityInfo[] grownInfos = new ActivityInfo[itemKeys.length + 1];
            System.arraycopy(itemKeys, 0, grownInfos, 0, itemKeys.length);
            grownInfos[itemKeys.length] = info;
            itemKeys = grownInfos;
            ActivityPanel[] grown = new ActivityPanel[panels.length + 1];
            System.arraycopy(panels, 0, grown, 0, panels.length);
            grown[panels.length] = new ActivityPanel(this, context, info);
            panels = grown;
            scheduleStart(info);
        }
        for (int i = 0; fuben2Npcs != null && i < fuben2Npcs.length; i++) {
            if (fuben2Npcs[i].loseText != null && loseText == null) {
                shownLoseText = fuben2Npcs[i].loseText;
                loseText = new Countdown(DialogManager.getInstance(), 5000L, new ClearTipListener(this));
                DialogManager.getInstance().addDialog(loseText);
            }
        }
    }

    /** Starts a countdown to the next round of today's activity; busy until it starts. */
    private static void scheduleStart(ActivityInfo info) {
        long now = msOfDay();
        for (int i = 0; info.startTimes != null && i < info.startTimes.length; i++) {
            if (now < info.startTimes[i] && info.pendingTimer == null) {
                info.busy = true;
                info.pendingTimer = new Countdown(DialogManager.getInstance(), info.startTimes[i] - now, new StartTimerListener(info));
                DialogManager.getInstance().addDialog(info.pendingTimer);
                return;
            }
            if (info.startTimes[i] <= now && now < info.endTimes[i]) {
                info.sessionActive = true;
                final ActivityInfo running = info;
                info.activityTimer = new Countdown(DialogManager.getInstance(), info.endTimes[i] - now, new ActionCallback() {
                    @Override
                    public void onCallback(int code, String message) {
                        running.finished = true;
                        running.sessionActive = false;
                    }
                });
                DialogManager.getInstance().addDialog(info.activityTimer);
                return;
            }
        }
    }

    private static Calendar serverCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(GameData.getServerTime());
        return calendar;
    }

    /** Milliseconds since midnight of the server's day. */
    private static long msOfDay() {
        Calendar calendar = serverCalendar();
        return ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L
                + calendar.get(Calendar.SECOND)) * 1000L;
    }

    public static void create(Context context) {
        if (instance != null) {
            instance.cancelTimers();
        }
        instance = new LotteryScreen(context);
    }

    public static LotteryScreen getInstance() {
        return instance;
    }

    /** The image group of the screen's pictures. */
    static int getImageMode() {
        return IMAGE_GROUP;
    }

    public static void loadConfig() {
        ids = null;
        titles = null;
        types = null;
        levels = null;
        modes = null;
        String text = GameUtil.readText("/data/fieldboss.txt");
        if (text == null) {
            return;
        }
        String[][] rows = GameUtil.parseSection(text, "acti:", "end", null, "\t");
        int count = rows == null ? 0 : rows.length;
        ids = new int[count];
        titles = new String[count];
        types = new int[count];
        levels = new int[count];
        modes = new int[count];
        weightArrays = new int[count][];
        timeRuleArrays = new String[count][];
        rewardTables = new int[count][][];
        iconPaths = new String[count];
        detailPaths = new String[count];
        backgroundPaths = new String[count];
        tipTexts = new String[count];
        nameTexts = new String[count];
        fileKeys = new String[count];
        imageNormals = new String[count];
        imageDisabled = new String[count];
        for (int i = 0; i < count; i++) {
            String[] row = rows[i];
            ids[i] = GameUtil.parseInt(row[0]);
            titles[i] = row[1];
            types[i] = GameUtil.parseInt(row[2]);
            levels[i] = GameUtil.parseInt(row[3]);
            modes[i] = GameUtil.parseInt(row[4]);
            weightArrays[i] = GameUtil.splitInts(row[5], ",");
            timeRuleArrays[i] = GameUtil.split(row[6], ",");
            iconPaths[i] = row[7];
            detailPaths[i] = row[8];
            backgroundPaths[i] = row[9];
            tipTexts[i] = row[10];
            nameTexts[i] = row[11];
            fileKeys[i] = row[12];
            imageNormals[i] = row[13];
            imageDisabled[i] = row[14];
        }
        String[][] rewards = GameUtil.parseSection(text, "reward:", "end", null, "\t");
        for (int r = 0; rewards != null && r < rewards.length; r++) {
            int id = GameUtil.parseInt(rewards[r][0]);
            for (int i = 0; i < count; i++) {
                if (ids[i] == id) {
                    int[] reward = new int[rewards[r].length - 1];
                    for (int j = 0; j < reward.length; j++) {
                        reward[j] = GameUtil.parseInt(rewards[r][j + 1]);
                    }
                    int[][] table = new int[rewardTables[i] == null ? 1 : rewardTables[i].length + 1][];
                    if (rewardTables[i] != null) {
                        System.arraycopy(rewardTables[i], 0, table, 0, rewardTables[i].length);
                    }
                    table[table.length - 1] = reward;
                    rewardTables[i] = table;
                }
            }
        }
        timeStep = GameUtil.getInt(text, "timeStep");
        extraStep = GameUtil.getInt(text, "extraStep");
        charNumber = GameUtil.parseSection(text, "char:", "end", null, "\t");
        timedType = GameUtil.getInt(text, "timedType");
        requiredLevel = GameUtil.getInt(text, "requiredLevel");
        extraTexts = GameUtil.getString(text, "extra");
        enabledFlags = GameUtil.getInt(text, "enabled") != 0;
        stepCounts = GameUtil.getIntArray(text, "steps");
        winSteps = GameUtil.getIntArray(text, "win");
        rateRules = GameUtil.getIntArray(text, "rate");
        mapKey = GameUtil.getString(text, "map");
        mapName = GameUtil.getString(text, "mapName");
        rolePos = GameUtil.getIntArray(text, "rolePos");
        bossArea = GameUtil.splitShorts(GameUtil.getString(text, "bossArea"), ",");
        aniPath = GameUtil.getString(text, "ani");
        enemyPos = GameUtil.getIntArray(text, "enemyPos");
        music = GameUtil.getString(text, "music");
        soundId = GameUtil.getInt(text, "sound");
        String[][] bossRows = GameUtil.parseSection(text, "bossdata:", "end", null, "\t");
        bossData = new int[bossRows == null ? 0 : bossRows.length][];
        for (int i = 0; i < bossData.length; i++) {
            bossData[i] = new int[bossRows[i].length];
            for (int j = 0; j < bossData[i].length; j++) {
                bossData[i][j] = GameUtil.parseInt(bossRows[i][j]);
            }
        }
        int[] shorts = GameUtil.getIntArray(text, "short");
        shortRules = new short[shorts == null ? 0 : shorts.length];
        for (int i = 0; i < shortRules.length; i++) {
            shortRules[i] = (short) shorts[i];
        }
    }

    /**
     * The field bosses of the login data: rows [npc id, copy (1 or 2), 1 while it stands].
     */
    public static void setFieldBoss(JSONArray rows) {
        fubenNpcs = null;
        fuben2Npcs = null;
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            if (row == null || row.length() < 3) {
                continue;
            }
            FubenNpc npc = new FubenNpc();
            npc.npcId = row.optInt(0);
            npc.fubenNpcNumber = row.optInt(2) == 1;
            npc.fuben2NpcNumber = !npc.fubenNpcNumber;
            if (row.optInt(1) == 2) {
                fuben2Npcs = append(fuben2Npcs, npc);
            } else {
                fubenNpcs = append(fubenNpcs, npc);
            }
        }
    }

    private static FubenNpc[] append(FubenNpc[] list, FubenNpc npc) {
        FubenNpc[] grown = new FubenNpc[list == null ? 1 : list.length + 1];
        if (list != null) {
            System.arraycopy(list, 0, grown, 0, list.length);
        }
        grown[grown.length - 1] = npc;
        return grown;
    }

    /** How many field bosses still stand; 0 hides the screen's function. */
    public static int getFubenState() {
        int standing = 0;
        FubenNpc[][] lists = {fubenNpcs, fuben2Npcs};
        for (FubenNpc[] list : lists) {
            for (int i = 0; list != null && i < list.length; i++) {
                if (list[i].fubenNpcNumber) {
                    standing++;
                }
            }
        }
        return standing;
    }

    /** Standing field bosses plus activities in a round; 0 hides the screen's function. */
    static int getStatus() {
        int status = getFubenState();
        for (int i = 0; itemKeys != null && i < itemKeys.length; i++) {
            if (itemKeys[i].sessionActive) {
                status++;
            }
        }
        return status;
    }

    /** A new day: the field bosses stand again and no beaten text is left. */
    public static void resetDaily() {
        FubenNpc[][] lists = {fubenNpcs, fuben2Npcs};
        for (FubenNpc[] list : lists) {
            for (int i = 0; list != null && i < list.length; i++) {
                list[i].fubenNpcNumber = true;
                list[i].fuben2NpcNumber = false;
                list[i].loseText = null;
            }
        }
        timesTable = null;
    }

    /**
     * The reply to 2807: "times" rows [activity id, times run] and "flags" rows [activity id,
     * flag]. The screen, when open, is built again from them.
     */
    public static void onResult(JSONObject result) {
        timesTable = rowsOf(result.optJSONArray("times"));
        mFlags = rowsOf(result.optJSONArray("flags"));
        if (instance != null) {
            instance.cancelTimers();
            instance.build(instance.getContext());
            instance.pending = false;
        }
    }

    private static int[][] rowsOf(JSONArray rows) {
        if (rows == null) {
            return null;
        }
        int[][] table = new int[rows.length()][];
        for (int i = 0; i < table.length; i++) {
            JSONArray row = rows.optJSONArray(i);
            table[i] = new int[row == null ? 0 : row.length()];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = row.optInt(j);
            }
        }
        return table;
    }

    /**
     * Whether the activity may be entered now: the own faction has its level, today is one of its
     * weekdays and one of its rounds is under way. Says why not otherwise.
     */
    static boolean canBuyItem(LotteryScreen screen, ActivityInfo info) {
        if (info == null || info.busy) {
            MessageBox.show("提示", "活动尚未开始", null);
            return false;
        }
        Faction faction = GameData.getInstance().teamRoles[GameData.selfIndex].faction;
        if (faction == null) {
            MessageBox.show("提示", "请先加入帮派", null);
            return false;
        }
        if (faction.level < info.level) {
            MessageBox.show("提示", "帮派等级达到" + info.level + "级才能参加", null);
            return false;
        }
        if (info.weights != null && info.weights.length > 0 && info.weights[0] != 0) {
            // weights hold the shifted weekdays: 1 Monday .. 7 Sunday.
            int day = serverCalendar().get(Calendar.DAY_OF_WEEK) - 1;
            if (day == 0) {
                day = 7;
            }
            if (!GameUtil.contains(info.weights, day)) {
                MessageBox.show("提示", info.weekdayText + "开放", null);
                return false;
            }
        }
        long now = msOfDay();
        for (int i = 0; info.startTimes != null && i < info.startTimes.length; i++) {
            if (info.startTimes[i] <= now && now < info.endTimes[i]) {
                return true;
            }
        }
        MessageBox.show("提示", "活动尚未开始", null);
        return false;
    }

    private void cancelTimers() {
        for (int i = 0; itemKeys != null && i < itemKeys.length; i++) {
            if (itemKeys[i].pendingTimer != null) {
                DialogManager.getInstance().removeDialog(itemKeys[i].pendingTimer);
                itemKeys[i].pendingTimer = null;
            }
            if (itemKeys[i].activityTimer != null && itemKeys[i] != FieldBossView.currentBoss) {
                DialogManager.getInstance().removeDialog(itemKeys[i].activityTimer);
                itemKeys[i].activityTimer = null;
            }
        }
        if (loseText != null) {
            DialogManager.getInstance().removeDialog(loseText);
            loseText = null;
        }
    }

    @Override
    public void close() {
        cancelTimers();
        setVisible(false);
        CityScene.getInstance().state = getParentState();
        instance = null;
    }

    @Override
    public void drawFrame(GL10 gl) {
        Graphics g = Graphics.get(gl);
        g.fillRect(gl, getX(), getY(), getWidth(), getHeight(), 0xE0182030);
        tabOneGroup.setPosition(getX() + 20, getY() + 10);
        tabTwoGroup.setPosition(getX() + 130, getY() + 10);
        tabOneGroup.draw(gl);
        tabTwoGroup.draw(gl);
        closeButton.setPosition(getX() + getWidth() - 110, getY() + 10);
        closeButton.draw(gl);
        if (tabMode == 1) {
            int x = getX() + 20;
            for (int i = 0; i < panels.length; i++) {
                panels[i].setPosition(x, getY() + 70);
                panels[i].draw(gl);
                x += panels[i].getWidth() + 20;
            }
            if (panels.length == 0) {
                g.drawString(gl, "暂无活动", getX() + getWidth() / 2, getY() + getHeight() / 2, 3, textPaint);
            } else {
                enterButton.setPosition(getX() + getWidth() - 110, getY() + getHeight() - 50);
                enterButton.draw(gl);
            }
        } else {
            int y = getY() + 80;
            FubenNpc[][] lists = {fubenNpcs, fuben2Npcs};
            for (FubenNpc[] list : lists) {
                for (int i = 0; list != null && i < list.length; i++) {
                    String line = "BOSS " + list[i].npcId + (list[i].fubenNpcNumber ? "  出现中" : "  已被击败")
                            + (list[i].loseText != null ? "  " + list[i].loseText : "");
                    g.drawString(gl, line, getX() + 30, y, 20, textPaint);
                    y += 30;
                }
            }
        }
        if (loseText != null && shownLoseText != null) {
            g.drawString(gl, shownLoseText, getX() + getWidth() / 2, getY() + getHeight() - 30, 3, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closeButton.onTouch(event) || tabOneGroup.onTouch(event) || tabTwoGroup.onTouch(event)) {
            return true;
        }
        if (tabMode == 1) {
            for (int i = 0; i < panels.length; i++) {
                if (panels[i].onTouch(event)) {
                    selectedIndex = i;
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && panels[i].contains((int) event.getX(), (int) event.getY())) {
                    selectedIndex = i;
                }
            }
            if (panels.length > 0 && enterButton.onTouch(event)) {
                return true;
            }
        }
        return true;
    }
}
