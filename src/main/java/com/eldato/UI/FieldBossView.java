/*
 * Runs the field boss event as a full-screen widget: it draws the boss HP bar, the activity and
 * revive timers, the faction damage panel, floating damage numbers and the result dialogs over the
 * city scene, spawns wandering field roles, and hands off to a staged battle. One instance is kept
 * in a static field and reused by open. Static fields hold the boss rows, faction ranking,
 * remaining HP and own-faction damage for any code that reads or sets them, and clearStatic resets
 * them. The state field picks the screen: 2 draws the field overlay, 3 draws the battle and its
 * result dialogs through drawLoading (uiState 1 runs loadBattle2 one stage per frame, 2 plays the
 * start animation, 3 to 5 run the battle and its dialogs), and 4 draws the ended notice. Every
 * request method writes the same binary payload and posts it through NetRequest to a
 * BossHttpResponseHandler on this view, and onEnter must run before the first drawFrame because it
 * sets currentBoss and loads the images that drawing uses.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.Battle;
import com.eldato.XianMo_OL.ButtonGroup;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FileUtil;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.Pet;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldBossView extends Widget {
    /**
     * Damage dealt by the player's own faction, taken from entry[2] of the ranking row whose id
     * equals the faction id in updateRankList; drawn as a percentage of bossMaxHpSnapshot in the
     * panel and as a total in the member damage dialog, and reset to 0 by clearStatic.
     */
    static long totalDamage;
    /**
     * Nine floating damage number slots, allocated once and refilled with fresh BossSpawnTimer
     * objects by initBossHps; drawFrame fades each slot's alpha by its progress and stops drawing
     * it once alpha falls below offsetX.
     */
    static BossSpawnTimer[] bossHpBars;
    static int resultCode;
    static int rewardCode;
    /**
     * A value above 0 lets the kill or failure dialog draw even in field mode, where it is
     * otherwise skipped.
     */
    static int reviveTimes;
    /**
     * Faction ranking rows laid out as id, name, damage; updateRankList keeps them sorted by
     * damage, highest first, and cut to 6 rows, while the panel in drawFrame shows only the first
     * 5. Null means no ranking yet.
     */
    static String[][] rankList;
    /**
     * Boss HP left as shown on the bar; clamped to 0 for drawing, and when above 0 it replaces the
     * full HP in applyBossState so a boss joined mid-fight starts at its reduced HP.
     */
    static long excessHp;
    /**
     * Revive countdown registered with DialogManager by startReviveTimer. While it is not null the
     * join button and revive time are drawn, the player does not auto-walk to the boss, and a tap
     * on the boss icon shows a message instead of toggling auto-fight.
     */
    public static Countdown reviveTimer;
    /**
     * Rows for field roles read by spawnItems: [0] role id, [1] name, and when a row has more than
     * 4 entries also [2] body id, [3] weapon id and [4] title.
     */
    public static String[][] bossInfo;
    /**
     * Boss of the running event, set by onEnter and cleared by close and release; initUi,
     * onBattleEnd, spawnItems and the state 2 drawing dereference it without a null check.
     */
    public static ActivityInfo currentBoss;
    static StringBuffer nameBuffer;
    static StringBuffer damageBuffer;
    static StringBuffer rankBuffer;
    static StringBuffer timeBuffer;
    static StringBuffer rewardBuffer;
    static StringBuffer tipBuffer;
    static StringBuffer logBuffer;
    /** What each request and push of the field boss brought, kept for the action log. */
    static StringBuffer rankLog;
    static StringBuffer bossShowBuffer;
    static StringBuffer lastHitLog;
    static StringBuffer joinLog;
    static StringBuffer fetchLog;
    static StringBuffer leaveLog;
    /** The last boss reward's two amounts (the prestige and the yuan shown in its notice). */
    static int reviveMinutes;
    static int reviveSeconds;
    /**
     * Shared instance reused by open and handed out by getInstance; close and release set it to
     * null, so the next open builds a fresh view with all instance flags back at their defaults.
     */
    private static FieldBossView instance;
    /**
     * Prefix of every debug log line this view writes: the simple class name plus a space.
     */
    static final String logTag = FieldBossView.class.getSimpleName() + " ";
    public static long dataTimeoutMs = 60000L;
    /**
     * spawnItems adds field roles only while there are none or fewer than this many.
     */
    public static int maxLines = 15;
    private Image panelBg;
    private Image bossIcon;
    private IconButton exitButton;
    IconButton joinButton;
    int battleResult;
    int lastDamage;
    private Image hpBarBg;
    private Image hpBarFill;
    private Image reviveIcon;
    private Image rankPanelBg;
    Image titleBg;
    private Animation2 startEffect;
    long bossInitHp;
    /**
     * Battle phase drawn in state 3 by drawLoading: 1 runs loadBattle2 one stage per frame, 2
     * plays the start animation, 3 runs the battle, 4 and 5 draw their dialogs over it. open,
     * startBattle and onBattleEnd set it back to 0.
     */
    byte uiState;
    private Image defeatBg;
    private Image lastHitBg;
    private Image failBg;
    private Button2 confirmButton;
    private CharacterData[] selfBoxes;
    private int[] battleSelfPos;
    private int[] battleSelfIds;
    private int[] enemyPos;
    /**
     * Built in loadBattle2 stage 100; drawLoading draws and steps it in uiState 3 to 5, and
     * onTouch forwards touches to it in state 3.
     */
    Battle battle;
    Button2 skipButton;
    Countdown battleRoot;
    /**
     * Screen drawn by drawFrame: 2 the field overlay, 3 the battle and its result dialogs, 4 the
     * ended notice. onEnter sets 0, which draws nothing until another value is set or the end
     * check at the bottom of drawFrame moves it to 4.
     */
    public byte state;
    int bossLevelTmp;
    int rewardCount;
    /** The boss data reply's first and fourth entries (boss [0] and [3]). */
    int hpTextY;
    int rankCount;
    /**
     * Faction members' damage rows; when present, buildRankView makes one list item per row and
     * onRankTick opens the dialog instead of requesting them again.
     */
    String[][] rankRows;
    /**
     * While true, drawFrame draws the member damage dialog on top and returns early, and onTouch
     * routes touches only to its close button and list.
     */
    boolean rankReady;
    /**
     * Damage list request stage: 0 means none sent yet, so a result dialog sends one and sets 1,
     * which stops it sending again on every later frame; onRankTick sets 5 when it sends its own
     * request.
     */
    int requestStage;
    long bossHpInit;
    int bossAtk;
    int bossLevel;
    int bossDef;
    private WildBossSocketListener helper;
    private Image numberFont;
    private ButtonListener rankListView;
    private BossDamageRankItemView rankRowView;
    private int[] rankListBounds;
    private Button2 closeButton;
    /**
     * Random seeds read from initData in loadBattle2, passed to battle.start and written into the
     * battle log file.
     */
    private int[] randomSeq;
    /**
     * Set by every request method; while true, onTouch swallows each touch without handling it.
     */
    boolean requesting;
    /**
     * Set true when the start animation reaches its last frame; in state 2 it hides the start
     * effect and makes onTouch swallow field taps.
     */
    boolean battleEnded;
    /**
     * Battle reply read in loadBattle2 stage 100: initdata.enemybox[0][5] becomes the boss HP,
     * initdata.enemypos the enemy positions, random the seeds, and initdata itself is loaded into
     * the Battle.
     */
    JSONObject initData;
    /**
     * Stage of loadBattle2, stepping 0, 20, 40, 100; startBattle resets it to 0.
     */
    private int loadStep;
    CheckBox autoFightBox;
    boolean autoFightOn;
    private int[] touchArea;
    /**
     * When true, the join button and auto-fight box are not created, the faction ranking panel is
     * not drawn, and the activity time moves 16 px lower.
     */
    boolean isFieldMode;
    /**
     * Countdown whose label the uiState 5 dialog puts on the confirm button while auto-fight is
     * checked.
     */
    Countdown choiceBox;
    /**
     * Result dialog countdown of 0 to 9 seconds created in drawFrame; while it exists its label
     * replaces the confirm button text.
     */
    Countdown reviveCountdown;
    boolean resultCountdownDone;
    int startX;
    public int[] hpBarPos;
    /**
     * When set, the next drawFrame clears the field roles, rebuilds them from bossInfo, clears
     * isLeaving and returns to state 2 unless the ended notice (state 4) is up.
     */
    public boolean needRequest;
    /**
     * While true the timers, join button and auto-fight box are hidden and the result and ended
     * checks treat the event as over.
     */
    public boolean isLeaving;
    /**
     * Boss max HP copied in applyBossState; the denominator of the HP bar fill and of every damage
     * percentage.
     */
    public long bossMaxHpSnapshot;
    Countdown battleEvent;
    private Image loadingBg;
    private Image rankIcon;
    private Image activityIcon;
    private Image fieldBg;
    int maxRank = 50;
    long wildBossRefreshMs = 6000L;
    private boolean firstJoin = true;
    private boolean firstData = true;
    private boolean showAutoFight = true;
    private String[] tensCodes = {"00", "01", "02", "03", "04", "05"};
    /**
     * 5, the last index of tensCodes, bounding the label lookup for choiceBox.
     */
    int tensMax = tensCodes.length - 1;
    private String[] digitCodes = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09"};
    /**
     * 9, the last index of digitCodes; it also bounds the random result countdown at 0 to 9
     * seconds.
     */
    private int digitMax = digitCodes.length - 1;
    /**
     * Result listener handed to each Battle created in loadBattle2.
     */
    ActionCallback battleListener = new BossFightResultListener(this);
    /**
     * False from startBattle until onBattleEnd, so only one enter request goes out per battle;
     * while false the player does not auto-walk and the result dialog is not drawn.
     */
    boolean canEnter = true;
    int[] hpBarWidths = {142, 302, 460};
    int[] hpBarHeights = {26, 52, 78};
    int rowHeight = 30;
    int rowPadding = 2;
    Paint paint;

    /**
     * Covers the whole screen from 0,0 and keeps one bold 15 px paint that every drawing method
     * resizes and recolours, so each text block sets its own size and colour before drawing.
     */
    public FieldBossView(Context context) {
        super(context);
        setPosition(0, 0);
        setSize(Graphics.getScreenWidth(), Graphics.getScreenHeight());
        paint = GameUtil.createPaint(Paint.Style.FILL, 15.0f);
        paint.setFakeBoldText(true);
    }

    /**
     * Reuses or creates the instance, then clears the ranking and remaining HP and sets uiState 0,
     * so a reopened view shows no stale ranking; state is left for onEnter to set. The view is
     * made non-cancelable and visible.
     */
    public static FieldBossView open(Context context) {
        if (instance == null) {
            instance = new FieldBossView(context);
        }
        rankList = null;
        excessHp = 0L;
        instance.uiState = 0;
        instance.setCancelable(false);
        instance.setVisible(true);
        return instance;
    }

    /**
     * Draws the state 3 battle phase chosen by uiState. Scaling example: a 480 by 320 first frame
     * on a 960 by 640 screen is drawn at 2.0 by 2.0 so it fills the screen; without a frame rect
     * it is drawn unscaled.
     */
    private void drawLoading(int left, int top, GL10 gl) {
        // uiState 1 holds the first animation frame as a loading screen, cancels the enter-request
        // countdown and advances loadBattle2 by one stage per frame until it moves uiState to 2.
        if (uiState == 1) {
            if (CityScene.getInstance().mainAnim != null) {
                CityScene.getInstance().mainAnim.setFrame(0);
                short[] frameInfo = CityScene.getInstance().mainAnim.getFrameRect();
                if (frameInfo != null) {
                    short frameWidth = frameInfo[2];
                    short frameHeight = frameInfo[3];
                    float scaleX = (float) Graphics.getScreenWidth() / frameWidth;
                    float scaleY = (float) Graphics.getScreenHeight() / frameHeight;
                    CityScene.getInstance().mainAnim.drawScaled(gl, scaleX, scaleY);
                } else {
                    CityScene.getInstance().mainAnim.draw(gl);
                }
                // Loading has begun, so the countdown started by sendEnterBattle is finished,
                // removed and its field cleared, once.
                if (battleEvent != null) {
                    battleEvent.setFinished(true);
                    DialogManager.getInstance().remove(battleEvent);
                    battleEvent = null;
                }
                App.getInstance().getLoadingView().refresh();
                CityScene.getInstance().drawWaitText(gl, "\u52a0\u8f7d\u4e2d", false);
            }
            // Called even when mainAnim is null, so loading still advances.
            loadBattle2();
        } else if (uiState == 2) {
            if (CityScene.getInstance().mainAnim != null) {
                short[] frameInfo = CityScene.getInstance().mainAnim.getFrameRect();
                if (frameInfo != null) {
                    short frameWidth = frameInfo[2];
                    short frameHeight = frameInfo[3];
                    float scaleX = (float) Graphics.getScreenWidth() / frameWidth;
                    float scaleY = (float) Graphics.getScreenHeight() / frameHeight;
                    CityScene.getInstance().mainAnim.drawScaled(gl, scaleX, scaleY);
                } else {
                    CityScene.getInstance().mainAnim.draw(gl);
                }
                CityScene.getInstance().mainAnim.nextFrame(true);
                if (CityScene.getInstance().mainAnim.getFrame() >= CityScene.getInstance().mainAnim.getFrameCount() - 1) {
                    battle.start(randomSeq);
                    uiState = 3;
                    battleEnded = true;
                }
                CityScene.getInstance().drawWaitText(gl, "\u52a0\u8f7d\u4e2d", true);
            }
        } else if ((uiState == 3 || uiState == 4 || uiState == 5) && battle != null) {
            CityScene.getInstance().titleBar.draw(gl, Graphics.getScreenWidth() / 2, 0, 17);
            paint.setTextSize(20.0f);
            paint.setColor(Color.WHITE);
            Graphics.get(gl).drawString(gl, "\u7b2c" + (battle.round == 0 ? 1 : battle.round) + "\u56de\u5408",
                    Graphics.getScreenWidth() / 2, CityScene.getInstance().titleBar.getHeight() / 2, 3, paint);
            paint.setTextSize(15.0f);
            battle.draw(gl);
            // Battle logic steps only on even frames, so it runs at half the draw rate.
            if (CityScene.frameCounter % 2 == 0) {
                battle.update();
            }
            // Skip button only while the battle runs, pinned to the bottom-right corner.
            if (uiState == 3 && skipButton != null) {
                skipButton.setPosition(Graphics.getScreenWidth() - skipButton.getWidth(), Graphics.getScreenHeight() - skipButton.getHeight());
                skipButton.drawFrame(gl);
            }
        }
    }

    /**
     * Merges one faction ranking row (id, name, damage) into rankList. Example: rows A 500 and B
     * 300 plus new row C 400 give A, C, B; a row whose id is already listed only replaces that
     * row's damage before the sort.
     */
    void updateRankList(String[] entry) {
        if (rankList != null) {
            boolean found = false;
            for (int index = 0; index < rankList.length; ++index) {
                if (GameUtil.parseInt(rankList[index][0]) == GameUtil.parseInt(entry[0])) {
                    found = true;
                    rankList[index][2] = entry[2];
                    break;
                }
            }
            if (!found) {
                rankList = GameUtil.appendRow(rankList, entry);
            }
            // bubble sort by damage, highest first
            for (int pass = 0; pass < rankList.length - 1; ++pass) {
                for (int index = 0; index < rankList.length; ++index) {
                    if (index + 1 < rankList.length && GameUtil.parseInt(rankList[index][2]) < GameUtil.parseInt(rankList[index + 1][2])) {
                        String[] swap = rankList[index];
                        rankList[index] = rankList[index + 1];
                        rankList[index + 1] = swap;
                    }
                }
            }
        } else {
            // First row, so no sort is needed.
            rankList = new String[1][];
            rankList[0] = entry;
        }
        // Only the top 6 by damage are kept; a faction that falls below sixth is dropped until its
        // next row arrives.
        if (rankList != null && rankList.length > 6) {
            String[][] trimmed = new String[6][];
            for (int index = 0; index < trimmed.length; ++index) {
                trimmed[index] = rankList[index];
            }
            rankList = trimmed;
        }
        // When this row is the player's own faction, its damage becomes totalDamage; rows for
        // other factions leave it unchanged.
        for (int index = 0; entry != null && index < entry.length; ++index) {
            if (GameData.getInstance().teamRoles[GameData.selfIndex].faction != null
                    && GameData.getInstance().teamRoles[GameData.selfIndex].faction.id == GameUtil.parseInt(entry[0])
                    && entry.length > 2) {
                totalDamage = GameUtil.parseLong(entry[2]);
            }
        }
    }

    /**
     * Draws the member damage dialog centred on screen: title, column header, the scrolling list
     * built by buildRankView, a close button in the top-right corner and the faction total at the
     * bottom right.
     */
    private void drawDamageRank(GL10 gl) {
        paint.setTextSize(15.0f);
        int left = getX() + (getWidth() - titleBg.getWidth()) / 2;
        int top = getY() + (getHeight() - titleBg.getHeight()) / 2;
        titleBg.draw(gl, left, top, 20);
        if (closeButton != null) {
            // Right edge of the close button lines up with the right edge of the dialog
            // background.
            closeButton.setPosition(titleBg.getWidth() + left - closeButton.getWidth(), top);
            closeButton.drawFrame(gl);
        }
        Graphics.get(gl).drawOutlinedString(gl, "\u5e2e\u6d3e\u6210\u5458\u4f24\u5bb3", left + titleBg.getWidth() / 2, top + 16, Color.YELLOW, Color.BLACK, 3, paint);
        Graphics.get(gl).drawOutlinedString(gl, "\u6392\u540d      \u540d\u5b57                 \u4f24\u5bb3\u53ca\u767e\u5206\u6bd4", left + 40, top + 41, Color.YELLOW, Color.BLACK, 20, paint);
        if (rankListView != null) {
            rankListView.drawFrame(gl);
        }
        Graphics.get(gl).drawOutlinedString(gl, "\u603b\u4f24\u5bb3\uff1a" + totalDamage, titleBg.getWidth() + left - 40, titleBg.getHeight() + top - 19, Color.YELLOW, Color.BLACK, 40, paint);
    }

    public static FieldBossView getInstance() {
        return instance;
    }

    /**
     * Sends action 2802 for the boss and starts a Countdown of 300 on DialogManager with a
     * BattleLoadCountdownListener; drawLoading cancels it when uiState 1 begins. Unlike the other
     * requests it passes three extra arguments to NetRequest.send.
     */
    private void sendEnterBattle(int bossId) {
        try {
            requesting = true;
            // Payload used by every request here: the action as a big-endian short, the user id in
            // modified UTF-8 with its 2-byte length (an empty string when unset), then the boss id
            // as a 4-byte int.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            short action = 2802;
            out.writeShort(action);
            String session = GameData.userId != null ? GameData.userId : "";
            out.writeUTF(session);
            int id = bossId;
            out.writeInt(id);
            String desc = "\u53d1\u9001\u91ceBOSS\u6218\u6597 BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2802";
            DebugLog.verboseCall(logTag, "sendFieldBossBattle", desc);
            NetRequest.send(2802, stream.toByteArray(), new BossHttpResponseHandler(this), desc, true, false, 0L);
            battleEvent = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), 300L, new BattleLoadCountdownListener(this));
            DialogManager.getInstance().add(battleEvent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running revive countdown with a new one of the given delay; a delay of 0 or
     * less just clears it, which re-enables auto-walk and the tap toggle. Nothing happens while no
     * boss is set.
     */
    void startReviveTimer(long delay) {
        if (currentBoss != null) {
            if (reviveTimer != null) {
                DialogManager.getInstance().remove(reviveTimer);
                reviveTimer = null;
            }
            DebugLog.verbose(logTag, "time \u8bbe\u7f6e\u65f6\u95f4==>" + delay);
            if (delay <= 0L) return;
            DebugLog.verbose(logTag, "boss.roleReviveMyTime \u8bbe\u7f6e\u65f6\u95f4==>" + reviveTimer);
            reviveTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), delay, new ReviveCountdownListener(this));
            DialogManager.getInstance().add(reviveTimer);
            DebugLog.verbose(logTag, "boss.roleReviveMyTime \u8bbe\u7f6e\u65f6\u95f411==>" + reviveTimer);
        }
    }

    /**
     * Sends action 2804 for the boss in the shared payload layout; sendStartRequests calls it once
     * per instance.
     */
    private void requestBossData(int bossId) {
        try {
            requesting = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            short action = 2804;
            out.writeShort(action);
            String session = GameData.userId != null ? GameData.userId : "";
            out.writeUTF(session);
            int id = bossId;
            out.writeInt(id);
            String desc = "\u53d1\u9001\u83b7\u53d6\u91ce\u5916BOSS\u6570\u636e   BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2804";
            DebugLog.verboseCall(logTag, "sendFieldBossData", desc);
            NetRequest.send(2804, stream.toByteArray(), new BossHttpResponseHandler(this), desc, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 2801 for the boss in the shared payload layout; sendStartRequests calls it once
     * per instance.
     */
    private void sendJoinField(int bossId) {
        try {
            requesting = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            short action = 2801;
            out.writeShort(action);
            String session = GameData.userId != null ? GameData.userId : "";
            out.writeUTF(session);
            int id = bossId;
            out.writeInt(id);
            String desc = "\u53d1\u9001\u52a0\u5165\u91ceBOSS\u6218    BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2801";
            DebugLog.verboseCall(logTag, "sendJoinFieldBoss", desc);
            NetRequest.send(2801, stream.toByteArray(), new BossHttpResponseHandler(this), desc, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 2803 for the boss in the shared payload layout.
     */
    void sendJoinBattle(int bossId) {
        try {
            requesting = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            short action = 2803;
            out.writeShort(action);
            String session = GameData.userId != null ? GameData.userId : "";
            out.writeUTF(session);
            int id = bossId;
            out.writeInt(id);
            String desc = "\u53d1\u9001\u91ceBOSS\u91d1\u952d\u590d\u6d3b    BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2803";
            DebugLog.verboseCall(logTag, "sendJoinFieldBossBattle", desc);
            NetRequest.send(2803, stream.toByteArray(), new BossHttpResponseHandler(this), desc, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 2805 for the boss in the shared payload layout, answered through the same
     * response handler as the other requests.
     */
    void sendLeaveField(int bossId) {
        try {
            requesting = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            short action = 2805;
            out.writeShort(action);
            String session = GameData.userId != null ? GameData.userId : "";
            out.writeUTF(session);
            int id = bossId;
            out.writeInt(id);
            String desc = "\u53d1\u9001\u79bb\u5f00\u91ceBOSS\u6218    BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2805";
            DebugLog.verboseCall(logTag, "sendLeaveFieldBoss", desc);
            NetRequest.send(2805, stream.toByteArray(), new BossHttpResponseHandler(this), desc, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the shared boss data and the instance without touching the countdowns, images or scene
     * flags that close tears down.
     */
    public void release() {
        clearStatic();
        bossInfo = null;
        currentBoss = null;
        instance = null;
    }

    /**
     * Sends action 2810 for the boss; the result dialogs, drawn every frame, guard it with
     * requestStage so it goes out once.
     */
    private void requestDamageList(int bossId) {
        try {
            requesting = true;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            short action = 2810;
            out.writeShort(action);
            String session = GameData.userId != null ? GameData.userId : "";
            out.writeUTF(session);
            out.writeInt(bossId);
            String desc = "\u53d1\u9001\u83b7\u53d6\u4f24\u5bb3\u5217\u8868    BOSS\u7f16\u53f7\uff1a" + bossId + "  act ==>2810";
            DebugLog.verboseCall(logTag, "sendLeaveFieldBoss", desc);
            NetRequest.send(2810, stream.toByteArray(), new BossHttpResponseHandler(this), desc, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the member damage dialog and loads this view's images in group 26, which close
     * releases as a group. The start animation and title bar live on CityScene in group 10 and are
     * built only when missing, so they outlast close. currentBoss must be set first, since its
     * icon is read here.
     */
    private void initUi() {
        rankRows = null;
        rankReady = false;
        requestStage = 0;
        loadingBg = ImageLoader.load("/ui/menu_stgfr.png", 26);
        titleBg = ImageLoader.load("/ui/bpzbg05.png", 26);
        if (CityScene.getInstance().mainAnim == null) {
            CityScene.getInstance().mainAnim = new Animation2();
            CityScene.getInstance().mainAnim.load("/sys/btstart.av", "pics", 10);
            CityScene.getInstance().mainAnim.setPosition(Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2);
        }
        if (CityScene.getInstance().titleBar == null) {
            CityScene.getInstance().titleBar = CommonUtil.loadImage((Image) null, "/sys/menu_bg10.png", 10, false);
        }
        hpBarBg = ImageLoader.load("/ui/sjbossbg03.png", 26);
        hpBarFill = ImageLoader.load("/ui/sjbossbg04.png", 26);
        defeatBg = ImageLoader.load("/ui/menu_bg67.png", 26);
        lastHitBg = ImageLoader.load("/ui/menu_bg68.png", 26);
        failBg = ImageLoader.load("/ui/menu_bg44.png", 26);
        numberFont = ImageLoader.load("/battle/num.png", 26);
        rankIcon = ImageLoader.load("/ui/menu_icon_sw.png", 26);
        activityIcon = ImageLoader.load("/ui/menu_icon_yuel.png", 26);
        fieldBg = ImageLoader.load("/ui/menu_icon_yl.png", 26);
        panelBg = ImageLoader.load("/ui/bpbg12.png", 26);
        bossIcon = currentBoss.imageDisabled;
        startEffect = new Animation2();
        startEffect.load("/sys/sjbossef01.av", "pics", 26);
        Image buttonImage = ImageLoader.load("/btn/menu_btn01.png", 26);
        Image buttonPressedImage = ImageLoader.load("/btn/menu_btn01press.png", 26);
        confirmButton = CommonUtil.createButton(getAppContext(), confirmButton, "\u786e\u5b9a", buttonImage, buttonPressedImage);
        confirmButton.setOnClickListener(new FieldBossConfirmListener(this));
        closeButton = CommonUtil.createButton(getAppContext(), closeButton, "", ImageLoader.load("/btn/menu_close.png", 26),
                ImageLoader.load("/btn/menu_closepress.png", 26));
        closeButton.setOnClickListener(new CloseRankClickListener(this));
        reviveIcon = ImageLoader.load("/ui/menu_icon50.png", 26);
        rankPanelBg = ImageLoader.load("/ui/sjbossbg02.png", 26);
        Image exitIcon = ImageLoader.load(CityScene.getInstance().cityData.getLeaveIconPath(), 26);
        exitButton = new IconButton(CityScene.getInstance().context);
        exitButton.setImage(exitIcon);
        exitButton.setOnClickListener(new ExitClickListener(this));
        // Join button and auto-fight box exist only outside field mode; drawFrame uses
        // autoFightBox only behind the same check, and other callers test it for null.
        if (!isFieldMode) {
            joinButton = new IconButton(getAppContext());
            joinButton.setImage(reviveIcon);
            joinButton.setOnClickListener(new ReviveClickListener(this));
        }
        skipButton = new Button2(getAppContext());
        skipButton.setText("\u8df3\u8fc7");
        skipButton.setImage(buttonImage);
        skipButton.setPressedImage(buttonPressedImage);
        skipButton.setOnClickListener(new FieldBossSkipListener(this));
        // Starts hidden; drawLoading positions and draws it during uiState 3.
        skipButton.setVisible(false);
        if (!isFieldMode) {
            autoFightBox = new CheckBox(getAppContext());
            autoFightBox.setUncheckedImage(ImageLoader.load("/ui/menu_opt01.png", 26));
            autoFightBox.setCheckedImage(ImageLoader.load("/ui/menu_opt02.png", 26));
            autoFightBox.setText("\u81ea\u52a8\u53c2\u52a0\u6218\u6597");
            autoFightBox.setOnClickListener(new AutoFightClickListener(this));
        }
    }

    /**
     * Writes the boss stats held on this view onto products[0]: level from bossLevelTmp, max HP
     * from bossHpInit, then bossAtk, bossLevel and bossDef into commonAtk, skillAtk and magicAtk.
     * Example: bossHpInit 10000 with excessHp 4200 leaves max HP 10000 and HP 4200; with excessHp
     * 0 the HP stays 10000. Floating numbers are reset afterwards even when products is null.
     */
    final void applyBossState() {
        if (currentBoss.products != null) {
            currentBoss.products[0].dead = true;
            currentBoss.products[0].level = bossLevelTmp;
            currentBoss.products[0].maxHp = bossHpInit;
            currentBoss.products[0].hp = currentBoss.products[0].maxHp;
            currentBoss.products[0].commonAtk = bossAtk;
            currentBoss.products[0].skillAtk = bossLevel;
            currentBoss.products[0].magicAtk = bossDef;
            // Both snapshots are taken before excessHp overrides HP, so they hold the full HP.
            bossMaxHpSnapshot = currentBoss.products[0].maxHp;
            bossInitHp = currentBoss.products[0].hp;
            DebugLog.verbose(logTag, "wildBossExcessHP =>" + excessHp + "  wildBossInit_hp=>" + bossInitHp);
            if (excessHp > 0L) {
                currentBoss.products[0].hp = excessHp;
            }
        }
        initBossHps();
    }

    /**
     * Allocates the nine floating number slots once and fills each with a new zeroed entry on
     * every call, which clears any numbers still on screen.
     */
    private void initBossHps() {
        if (bossHpBars == null) {
            bossHpBars = new BossSpawnTimer[9];
        }
        DebugLog.verbose("TAG", "myBossHps1 randomChangeHps================]>" + bossHpBars);
        for (int index = 0; bossHpBars != null && index < bossHpBars.length; ++index) {
            bossHpBars[index] = new BossSpawnTimer(this, 0);
        }
    }

    /**
     * Resets the static event data; reviveTimer and currentBoss are cleared by close instead.
     */
    private static void clearStatic() {
        bossInfo = null;
        rankList = null;
        totalDamage = 0L;
        excessHp = 0L;
    }

    /**
     * Returns from a battle to the field: places the player at a random point of the boss area and
     * centres the view there, plays the sound named by extraText, hides the power panel, allows
     * the next enter, copies the checkbox into autoFightOn and switches to state 2. Example:
     * winSteps 100, 200, 50, 40 puts the player between x 100 and 150 and between y 200 and 240.
     */
    final void onBattleEnd() {
        int spawnX = CommonUtil.randomInt(currentBoss.winSteps[0], currentBoss.winSteps[0] + currentBoss.winSteps[2]);
        int spawnY = CommonUtil.randomInt(currentBoss.winSteps[1], currentBoss.winSteps[1] + currentBoss.winSteps[3]);
        GameData.getInstance().teamRoles[GameData.selfIndex].x = (short) spawnX;
        GameData.getInstance().teamRoles[GameData.selfIndex].y = (short) spawnY;
        CityScene.getInstance().centerView(GameData.getInstance().teamRoles[GameData.selfIndex].x,
                GameData.getInstance().teamRoles[GameData.selfIndex].y,
                Graphics.getScreenWidth(), Graphics.getScreenHeight());
        App.getInstance().playSound(currentBoss.extraText, 100, true);
        PowerPanel.getCurrent().hidden = true;
        canEnter = true;
        uiState = 0;
        if (autoFightBox != null) {
            if (autoFightBox.isChecked()) autoFightOn = true;
            else autoFightOn = false;
        }
        confirmButton.setText("\u786e\u5b9a");
        state = 2;
    }

    /**
     * Adds one wandering field role per bossInfo row whose name is not yet among the field roles,
     * so calling it every frame adds each name only once. Each new role gets a random spot in the
     * boss area, a name image drawn at the name font size, and is hidden when scene effects are
     * off.
     */
    private void spawnItems() {
        if (bossInfo != null && (GameData.getInstance().fieldRoles == null || GameData.getInstance().fieldRoles.length < maxLines)) {
            for (int row = 0; row < bossInfo.length; ++row) {
                String name = bossInfo[row][1];
                boolean exists = false;
                for (int index = 0; GameData.getInstance().fieldRoles != null && index < GameData.getInstance().fieldRoles.length; ++index) {
                    if (name.equals(GameData.getInstance().fieldRoles[index].name)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    int roleId = GameUtil.parseInt(bossInfo[row][0]);
                    AttributeNames role = new AttributeNames(roleId, 6, 26);
                    role.name = name;
                    if (bossInfo[row].length > 4) {
                        role.bodyId = GameUtil.parseInt(bossInfo[row][2]);
                        role.weaponId = GameUtil.parseInt(bossInfo[row][3]);
                        role.title = bossInfo[row][4];
                    }
                    // Size is put back to 15 right after building the name image, since the paint
                    // is shared.
                    paint.setTextSize(GameData.nameFontSize);
                    role.nameImage = Graphics.createTextImage(role.name, -11560193, -12183031, 2, 255, paint, 26);
                    paint.setTextSize(15.0f);
                    int spawnX = CommonUtil.randomInt(currentBoss.winSteps[0], currentBoss.winSteps[0] + currentBoss.winSteps[2]);
                    int spawnY = CommonUtil.randomInt(currentBoss.winSteps[1], currentBoss.winSteps[1] + currentBoss.winSteps[3]);
                    role.setPosition(spawnX, spawnY);
                    // First move comes 1000 to 5000 ms later, so the new roles do not all start
                    // walking on the same frame.
                    int delay = CommonUtil.randomInt((int) 0L + 1000, (int) 0L + 5000);
                    role.nextMoveTime = System.currentTimeMillis() + delay;
                    // Appended to the field roles and, when the scene has a layer manager, added
                    // to it as well.
                    GameData.getInstance().fieldRoles = CommonUtil.append5(GameData.getInstance().fieldRoles, role);
                    if (!CityScene.isEffectOn) role.setVisible(false);
                    if (CityScene.getInstance().layerManager != null) {
                        CityScene.getInstance().layerManager.add(role);
                    }
                }
            }
        }
    }

    /**
     * Builds the scrolling member list inside the dialog: 40 px from its left, 63 px below its
     * top, 50 px narrower and tall enough for 16 rows. Example: a 20 px font with rowPadding 2
     * gives 22 * 16 - 2 = 350 px. Each item gets its row index into rankRows; no items are added
     * when teamRoles is null.
     */
    final void buildRankView() {
        if (rankRows != null) {
            rankListBounds = new int[]{getX() + (getWidth() - titleBg.getWidth()) / 2 + 40,
                    getY() + (getHeight() - titleBg.getHeight()) / 2 + 63,
                    titleBg.getWidth() - 50, (GameUtil.getFontHeight(paint) + rowPadding) * 16 - rowPadding};
            rankListView = new ButtonListener(getAppContext());
            rankListView.setPosition(rankListBounds[0], rankListBounds[1]);
            rankListView.setSize(rankListBounds[2], rankListBounds[3]);
            if (GameData.getInstance().teamRoles != null) {
                int rowCount = rankRows.length;
                for (int row = 0; row < rowCount; ++row) {
                    rankRowView = new BossDamageRankItemView(this, getAppContext(), row);
                    rankListView.addItem(rankRowView);
                }
            }
            rankListView.scrollTo(0);
        }
    }

    /**
     * Handles a tap on the ranking panel: with rankRows present it builds the list and opens the
     * dialog; otherwise it sends the damage list request and marks requestStage 5, so another tap
     * is needed once rows exist.
     */
    final void onRankTick() {
        if (rankRows != null) {
            buildRankView();
            rankReady = true;
        } else {
            requestStage = 5;
            if (currentBoss != null) {
                requestDamageList(currentBoss.id);
            }
        }
    }

    /**
     * Starts an event for the given boss: state 0, each existing field role's next move set 30 to
     * 60 ms ahead so they start walking almost at once, then initUi.
     */
    public void onEnter(ActivityInfo boss) {
        int index = 0;
        state = 0;
        currentBoss = boss;
        for (; GameData.getInstance().fieldRoles != null && index < GameData.getInstance().fieldRoles.length; ++index) {
            int delay = CommonUtil.randomInt(30, 60);
            GameData.getInstance().fieldRoles[index].nextMoveTime = System.currentTimeMillis() + delay;
        }
        initUi();
    }

    /**
     * Steers the field roles and the player toward the boss sprite. A field role whose move time
     * has passed walks to the sprite; one that reaches it stops, jumps to a random spot of the
     * boss area and waits 30 to 70 seconds. Once the boss is finished the sprite is hidden
     * instead.
     */
    public void onHit(ButtonGroup sprite) {
        if (currentBoss != null && currentBoss.finished) {
            sprite.setVisible(false);
        } else {
            short spriteX = sprite.posX;
            short spriteY = sprite.posY;
            if (GameData.getInstance().fieldRoles != null) {
                for (int index = 0; index < GameData.getInstance().fieldRoles.length; ++index) {
                    if (GameData.getInstance().fieldRoles[index].nextMoveTime <= System.currentTimeMillis()) {
                        GameData.getInstance().fieldRoles[index].target[0] = spriteX;
                        GameData.getInstance().fieldRoles[index].target[1] = spriteY;
                        GameData.getInstance().fieldRoles[index].moveTo(GameData.getInstance().fieldRoles[index].target[0], GameData.getInstance().fieldRoles[index].target[1], 1);
                    }
                    short[] roleBounds = GameData.getInstance().fieldRoles[index].getBounds(1);
                    short[] spriteBounds = sprite.getBounds(1);
                    // Reached means overlapping bounds, or within half the sprite size plus 10 px
                    // on both axes. Example: an 80 by 60 sprite counts a role within 50 px across
                    // and 40 px down.
                    if (roleBounds != null && spriteBounds != null && (GameUtil.overlaps(roleBounds, spriteBounds)
                            || Math.abs(GameData.getInstance().fieldRoles[index].x - spriteX) <= spriteBounds[2] / 2 + 10
                            && Math.abs(GameData.getInstance().fieldRoles[index].y - spriteY) <= spriteBounds[3] / 2 + 10)) {
                        GameData.getInstance().fieldRoles[index].moving = false;
                        if (GameData.getInstance().fieldRoles[index].anim != null) {
                            // On stopping, action 2 becomes 0 and action 3 becomes 1.
                            if (GameData.getInstance().fieldRoles[index].anim.getAction() == 2) {
                                GameData.getInstance().fieldRoles[index].setAction(0);
                            } else if (GameData.getInstance().fieldRoles[index].anim.getAction() == 3) {
                                GameData.getInstance().fieldRoles[index].setAction(1);
                            }
                        }
                        int newX = CommonUtil.randomInt(currentBoss.winSteps[0], currentBoss.winSteps[0] + currentBoss.winSteps[2]);
                        int newY = CommonUtil.randomInt(currentBoss.winSteps[1], currentBoss.winSteps[1] + currentBoss.winSteps[3]);
                        GameData.getInstance().fieldRoles[index].setPosition(newX, newY);
                        int delay = CommonUtil.randomInt(30000, 70000);
                        GameData.getInstance().fieldRoles[index].nextMoveTime = System.currentTimeMillis() + delay;
                    }
                }
            }
            // With auto-fight on, no revive pending and entering allowed, the player walks to the
            // sprite as well.
            if (autoFightOn && reviveTimer == null && canEnter) {
                GameData.getInstance().teamRoles[GameData.selfIndex].moveTo(spriteX, spriteY, 1);
            }
        }
    }

    /**
     * Draws one frame for the current state. It first rebuilds field roles when needRequest is
     * set, forces state 4 once the player has no faction, and tops up field roles; after the state
     * branches, a finished boss with no HP, or leaving, moves any state other than 2 and 3 to 4.
     */
    @Override
    public void drawFrame(GL10 gl) {
        if (needRequest) {
            needRequest = false;
            // Field roles are dropped so spawnItems rebuilds them from the current bossInfo; state
            // 4 is kept so the ended notice stays up.
            GameData.getInstance().fieldRoles = null;
            spawnItems();
            isLeaving = false;
            if (state != 4) state = 2;
        }

        // With no faction the player can't take part, and state 4 picks its faction-less message.
        if (GameData.getInstance().teamRoles[GameData.selfIndex].faction == null) {
            state = 4;
        }
        spawnItems();
        if (state == 2) {
            paint.setTextSize(15.0f);
            long maxHp = this.bossMaxHpSnapshot;
            long hpLeft = excessHp;
            if (hpLeft < 0L) {
                hpLeft = 0L;
            }
            // Fill width scales the fill image by HP left over max HP. Example: a 300 px fill at
            // 2500 of 10000 HP gives 75 px; 1 HP of 10,000,000 gives 0 px, raised to 2 so a living
            // boss never shows an empty bar.
            int fillWidth = (int) (hpBarFill.getWidth() * ((float) hpLeft / maxHp));
            if (hpLeft > 0L && fillWidth < 2) {
                fillWidth = 2;
            }
            hpBarBg.draw(gl, 11, 6, 20);
            if (bossIcon != null) {
                bossIcon.draw(gl, 11, hpBarBg.getHeight() + 6, 36);
            }
            // Tap area around the boss icon, created once, which onTouch uses to toggle
            // auto-fight.
            if (touchArea == null) {
                touchArea = new int[]{11, 6, 114, 121};
            }
            // Clipping to the fill width crops the fill image instead of stretching it.
            Graphics.get(gl).clipRect(gl, 123, 24, fillWidth, hpBarFill.getHeight());
            hpBarFill.draw(gl, 123, 24, 20);
            Graphics.get(gl).resetClip(gl);
            Graphics.get(gl).drawOutlinedString(gl, hpLeft + "/" + maxHp, hpBarFill.getWidth() / 2 + 123, hpBarFill.getHeight() / 2 + 24, Color.WHITE, Color.BLACK, 3, paint);
            int textY = 58;
            // Join button appears only while a revive countdown runs, outside field mode and not
            // while leaving.
            if (reviveTimer != null && !isFieldMode && reviveTimer.getFormattedTime(0) != null && !isLeaving) {
                joinButton.setPosition(469, 58);
                joinButton.drawFrame(gl);
            }
            // Timer text starts level with the middle of the join button whenever the button
            // exists, even when it isn't drawn.
            if (joinButton != null) {
                textY = 58 + (joinButton.getHeight() / 2 - 8);
            }
            paint.setColor(Color.RED);
            // Left edge of the timers is chosen so the template text measured here ends at x 454.
            int textX = 454 - GameUtil.getTextWidth(paint, "\u6d3b\u52a8\u65f6\u95f4 \uff1a00:00:00");
            if (isFieldMode) {
                textY += 16;
            }
            paint.setColor(Color.RED);
            paint.setFakeBoldText(true);
            if (currentBoss != null && currentBoss.activityTimer != null && !isLeaving) {
                Graphics.get(gl).drawString(gl, "\u6d3b\u52a8\u65f6\u95f4\uff1a" + currentBoss.activityTimer.getFormattedTime(0), textX, textY, 36, paint);
            }
            if (reviveTimer != null && reviveTimer.getFormattedTime(0) != null && !isLeaving) {
                textY += 3;
                Graphics.get(gl).drawString(gl, "\u590d\u6d3b\u65f6\u95f4\uff1a" + reviveTimer.getFormattedTime(0), textX, textY, 20, paint);
                textY += GameUtil.getFontHeight(paint);
            }
            if (showAutoFight && !isFieldMode && !isLeaving) {
                autoFightBox.setPosition(textX, textY + 3);
                autoFightBox.drawFrame(gl);
            }
            paint.setColor(Color.WHITE);
            paint.setFakeBoldText(false);
            if (exitButton != null) {
                // Exit button is centred on its frame image, which hangs 15 px past the top and
                // right screen edges.
                int frameX = Graphics.getScreenWidth() - loadingBg.getWidth() + 15;
                loadingBg.draw(gl, frameX, -15, 20);
                exitButton.setPosition(frameX + (loadingBg.getWidth() - exitButton.getWidth()) / 2, -15 + (loadingBg.getHeight() - exitButton.getHeight()) / 2);
                exitButton.drawFrame(gl);
                Graphics graphics = Graphics.get(gl);
                int exitX = exitButton.getX();
                graphics.drawOutlinedString(gl, "\u79bb\u5f00", exitButton.getWidth() / 2 + exitX, exitButton.getY() + exitButton.getHeight() - 3, -983296, -12183031, 33, paint);
            }

            // Start effect sits at the right edge of the boss area, 120 px below the screen
            // middle, moved into screen space by the scene scroll.
            int effectX = getX() + currentBoss.winSteps[0] + currentBoss.winSteps[2] - CityScene.getInstance().scrollX;
            int effectY = getY() + getHeight() / 2 + 120 - CityScene.getInstance().scrollY;
            if (hpBarPos == null) {
                hpBarPos = new int[]{60, effectY};
            }

            // Start effect plays only while a revive countdown runs and before battleEnded is set,
            // advancing on even frames.
            if (reviveTimer != null && reviveTimer.getFormattedTime(0) != null && !battleEnded) {
                startEffect.drawAt(gl, effectX, effectY);
                if (CityScene.frameCounter % 2 == 0 && startEffect != null) startEffect.nextFrame(true);
            }

            // Faction ranking panel, anchored to the bottom-right corner 11 px in from both edges.
            if (!isFieldMode) {
                int panelRight = Graphics.getScreenWidth() - 11;
                int panelBottom = Graphics.getScreenHeight() - 11;
                rankPanelBg.draw(gl, panelRight, panelBottom, 40);
                int rowX = panelRight - rankPanelBg.getWidth() + 22;
                paint.setColor(Color.WHITE);
                if (rankList != null) {
                    int rowY = panelBottom - rankPanelBg.getHeight() + 27;
                    // Top 5 rows, the player's faction in yellow; each shows rank, name and damage
                    // as a percentage of max HP to 2 decimals. Example: 12345 damage of 1,000,000
                    // HP is about 1.23; any damage above 0 that rounds to 0.00 is shown as 0.01.
                    for (int row = 0; row < 5 && row < rankList.length; ++row) {
                        paint.setColor(Color.WHITE);
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].faction != null
                                && GameData.getInstance().teamRoles[GameData.selfIndex].faction.id == GameUtil.parseInt(rankList[row][0])) {
                            paint.setColor(Color.YELLOW);
                        }

                        int damage = GameUtil.parseInt(rankList[row][2]);
                        Graphics.get(gl).drawString(gl, row + 1 + ".", rowX, rowY, 20, paint);
                        Graphics.get(gl).drawString(gl, rankList[row][1], rowX + 35 - 5, rowY, 20, paint);
                        String percent = GameUtil.formatDecimal((float) damage / maxHp * 100.0f, 2);
                        if (damage > 0 && percent.equals("0.00")) percent = "0.01";
                        Graphics.get(gl).drawString(gl, percent + "%", rowX + 251, rowY, 24, paint);
                        rowY += GameUtil.getFontHeight(paint) + 5;
                    }
                    paint.setColor(Color.WHITE);
                }

                // Own faction's total goes on the bottom line whenever the player has a faction,
                // even when it is outside the top 5.
                int selfY = panelBottom - 25;
                if (GameData.getInstance().teamRoles[GameData.selfIndex].faction != null) {
                    Graphics.get(gl).drawString(gl, GameData.getInstance().teamRoles[GameData.selfIndex].faction.name,
                            rowX, selfY, 20, paint);
                    String percent = GameUtil.formatDecimal((float) totalDamage / maxHp * 100.0f, 2);
                    String shown = totalDamage > 0L && percent.equals("0.00") ? "0.01" : percent;
                    Graphics.get(gl).drawString(gl, shown + "%", rowX + 251, selfY, 24, paint);
                }
            }

            paint.setTextSize(GameData.nameFontSize);

            // floating damage numbers
            for (int index = 0; bossHpBars != null && index < bossHpBars.length; ++index) {
                bossHpBars[index].alpha -= bossHpBars[index].progress;
                if (bossHpBars[index].alpha < bossHpBars[index].offsetX) {
                    bossHpBars[index].alpha = bossHpBars[index].offsetX;
                    bossHpBars[index].slot = 0;
                } else {
                    if (bossHpBars[index].progress > 0) {
                        if (CityScene.frameCounter % 3 == 0) ++bossHpBars[index].step;
                        bossHpBars[index].frame += bossHpBars[index].step;
                    }
                    if (bossHpBars[index].slot > 0) {
                        // numberFont is a strip of 12 equal cells; cell 11 is drawn as a prefix
                        // just left of the digits.
                        int digitWidth = numberFont.getWidth() / 12;
                        numberFont.drawRegion(gl, digitWidth * 11, 0, digitWidth, numberFont.getHeight(), 0, bossHpBars[index].x,
                                bossHpBars[index].y - bossHpBars[index].frame, 20, bossHpBars[index].alpha, 1.0, 1.0);
                        Graphics.get(gl).drawNumber(gl, bossHpBars[index].slot, bossHpBars[index].x + digitWidth, bossHpBars[index].y - bossHpBars[index].frame, numberFont, digitWidth, numberFont.getHeight(), 0,
                                GameUtil.getDigitCount(bossHpBars[index].slot), 20, bossHpBars[index].alpha);
                    }
                }
            }
            // Member damage dialog covers everything else and skips the result dialog below.
            if (rankReady) {
                drawDamageRank(gl);
                return;
            }

            // Result dialog appears only once the boss is finished or the player is leaving, and
            // only when no battle is pending.
            if (currentBoss == null || !currentBoss.finished && !isLeaving || !canEnter) {
                return;
            }
            // Auto-fight is turned off on every frame the result shows, so the player stops
            // walking to the boss.
            autoFightOn = false;

            paint.setTextSize(15.0f);
            if (instance != null) {
                CityScene.getInstance().enabled2 = false;
            }

            int dialogX = getX() + (getWidth() - defeatBg.getWidth()) / 2;
            int dialogY = getY() + (getHeight() - defeatBg.getHeight()) / 2;

            // Field mode skips the dialog text unless reviveTimes is above 0; the countdown and
            // confirm button below still run.
            if (!isFieldMode || reviveTimes > 0) {
                // Boss HP at 0 or below picks the kill dialog and pins HP and excessHp at 0;
                // otherwise the failure dialog is drawn.
                if (currentBoss != null && currentBoss.products != null && currentBoss.products[0] != null && currentBoss.products[0].hp <= 0L) {
                    defeatBg.draw(gl, dialogX, dialogY, 20);
                    if (currentBoss.products != null && currentBoss.products[0] != null) {
                        currentBoss.products[0].hp = 0L;
                        excessHp = 0L;
                    }
                    String message = "BOSS\u5df2\u88ab\u6210\u529f\u51fb\u6740\uff0c\u5956\u52b1\u7a0d\u540e\u7edf\u4e00\u53d1\u653e";
                    boolean hasBoss = currentBoss.products != null && currentBoss.products[0] != null;
                    if (hasBoss && currentBoss.products[0].name != null) {
                        message = currentBoss.products[0].name + "\u5df2\u88ab\u6210\u529f\u51fb\u6740\uff0c\u5956\u52b1\u7a0d\u540e\u7edf\u4e00\u53d1\u653e";
                    }
                    // Wrapped at 390 px: several lines are left-aligned in a 390 px column centred
                    // on the dialog, a single line is centred.
                    String[] lines = GameUtil.splitLines(paint, message, 390);

                    if (lines != null) {
                        if (lines.length > 1) {
                            for (int line = 0; line < lines.length; ++line) {
                                Graphics.get(gl).drawString(gl, lines[line], defeatBg.getWidth() / 2 + dialogX - 195,
                                        (GameUtil.getFontHeight(paint) + 2) * line + (dialogY + 184), 20, paint);
                            }
                        } else {
                            Graphics.get(gl).drawString(gl, lines[0], dialogX + defeatBg.getWidth() / 2, dialogY + 184, 17, paint);
                        }
                    }
                } else {
                    failBg.draw(gl, dialogX, dialogY, 20);
                    paint.setColor(Color.YELLOW);
                    String message = "\u5f88\u9057\u61be\uff0c\u672a\u80fd\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u51fb\u8d25BOSS";
                    boolean hasBoss = currentBoss.products != null && currentBoss.products[0] != null;
                    if (hasBoss && currentBoss.products[0].name != null) {
                        message = "\u5f88\u9057\u61be\uff0c\u672a\u80fd\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u51fb\u8d25" + currentBoss.products[0].name + "BOSS";
                    }
                    String[] lines = GameUtil.splitLines(paint, message, 390);

                    if (lines != null) {
                        if (lines.length > 1) {
                            for (int line = 0; line < lines.length; ++line) {
                                Graphics.get(gl).drawString(gl, lines[line], failBg.getWidth() / 2 + dialogX - 195,
                                        (GameUtil.getFontHeight(paint) + 2) * line + (dialogY + 70), 20, paint);
                            }
                        } else {
                            Graphics.get(gl).drawString(gl, lines[0], dialogX + failBg.getWidth() / 2, dialogY + 70, 17, paint);
                        }
                    }
                }
            }

            // Countdown of 0 to 9 seconds, created only while none exists and never once
            // resultCountdownDone is set.
            if (!resultCountdownDone && reviveCountdown == null) {
                int seconds = CommonUtil.randomInt(0, digitMax);
                reviveCountdown = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), seconds * 1000, new ResultCountdownListener(this));
                DialogManager.getInstance().add(reviveCountdown);
            }

            confirmButton.setPosition(defeatBg.getWidth() / 2 + dialogX - confirmButton.getWidth() / 2, defeatBg.getHeight() + dialogY - confirmButton.getHeight() / 2 - 36);
            if (reviveCountdown != null) {
                // Damage list is requested once while the countdown exists, guarded by
                // requestStage.
                if (currentBoss != null && requestStage <= 0) {
                    DebugLog.verbose(logTag, " ======== 1111");
                    requestStage = 1;
                    requestDamageList(currentBoss.id);
                }
                String label = reviveCountdown.getFormattedTime(2);
                for (int digit = 0; digit <= digitMax; ++digit) {
                    if (label.equals("0" + digit)) {
                        label = digitCodes[digit];
                        break;
                    }
                }
                confirmButton.setText(label);
            } else {
                confirmButton.setText("\u786e\u5b9a");
            }
            confirmButton.drawFrame(gl);
        } else if (state == 3) {
            drawLoading(getX(), getY(), gl);
            if (rankReady) {
                drawDamageRank(gl);
            } else {
                paint.setTextSize(17.0f);
                // uiState 4 draws the defeat background with the boss name, pins boss HP at 0 and
                // requests the damage list once.
                if (uiState == 4) {
                    currentBoss.products[0].hp = 0L;
                    int dialogX = getX() + (getWidth() - defeatBg.getWidth()) / 2;
                    int dialogY = getY() + (getHeight() - defeatBg.getHeight()) / 2;
                    defeatBg.draw(gl, dialogX, dialogY, 20);
                    paint.setColor(Color.YELLOW);
                    String message = "\u60a8\u6700\u540e\u4e00\u51fb\u6210\u529f\u51fb\u6740\u4e86BOSS\uff0c\u5956\u52b1\u7a0d\u540e\u5c06\u7edf\u4e00\u53d1\u653e";
                    if (currentBoss.products != null && currentBoss.products[0] != null && currentBoss.products[0].name != null) {
                        message = "\u60a8\u6700\u540e\u4e00\u51fb\u6210\u529f\u51fb\u6740\u4e86" + currentBoss.products[0].name + "\uff0c\u5956\u52b1\u7a0d\u540e\u5c06\u7edf\u4e00\u53d1\u653e";
                    }
                    String[] lines = GameUtil.splitLines(paint, message, 390);
                    if (lines != null) {
                        if (lines.length > 1) {
                            for (int line = 0; line < lines.length; ++line) {
                                Graphics.get(gl).drawString(gl, lines[line], defeatBg.getWidth() / 2 + dialogX - 195,
                                        (GameUtil.getFontHeight(paint) + 2) * line + (dialogY + 204), 20, paint);
                            }
                        } else {
                            Graphics.get(gl).drawString(gl, lines[0], dialogX + defeatBg.getWidth() / 2, dialogY + 204, 17, paint);
                        }
                    }
                    if (currentBoss != null && requestStage <= 0) {
                        DebugLog.verbose(logTag, " ======== 2222");
                        requestStage = 1;
                        requestDamageList(currentBoss.id);
                    }
                    confirmButton.setPosition(defeatBg.getWidth() / 2 + dialogX - confirmButton.getWidth() / 2, defeatBg.getHeight() + dialogY - confirmButton.getHeight() / 2 - 36);
                    confirmButton.drawFrame(gl);
                } else if (uiState == 5) {
                    int dialogX = getX() + (getWidth() - defeatBg.getWidth()) / 2;
                    int dialogY = getY() + (getHeight() - defeatBg.getHeight()) / 2;
                    lastHitBg.draw(gl, dialogX, dialogY, 20);
                    paint.setColor(Color.WHITE);
                    Graphics.get(gl).drawString(gl, "\u672c\u6b21\u4f24\u5bb3\uff1a" + lastDamage, dialogX + defeatBg.getWidth() / 2, dialogY + 203, 3, paint);
                    confirmButton.setPosition(lastHitBg.getWidth() / 2 + dialogX - confirmButton.getWidth() / 2, lastHitBg.getHeight() + dialogY - confirmButton.getHeight() / 2 - 36);
                    if (!isFieldMode && autoFightBox.isChecked() && choiceBox != null) {
                        String label = choiceBox.getFormattedTime(2);
                        for (int digit = 0; digit <= tensMax; ++digit) {
                            if (label.equals("0" + digit)) {
                                label = tensCodes[digit];
                                break;
                            }
                        }
                        confirmButton.setText(label);
                    }
                    confirmButton.drawFrame(gl);
                }
                paint.setTextSize(15.0f);
            }
        } else if (state == 4) {
            if (instance != null) {
                CityScene.getInstance().enabled2 = false;
            }
            int dialogX = getX() + (getWidth() - failBg.getWidth()) / 2;
            int dialogY = getY() + (getHeight() - failBg.getHeight()) / 2;
            failBg.draw(gl, dialogX, dialogY, 20);
            paint.setColor(Color.RED);
            paint.setTextSize(17.0f);
            String message = GameData.getInstance().teamRoles[GameData.selfIndex].faction == null
                    ? "\u60a8\u5df2\u88ab\u8e22\u9664\u51fa\u5e2e\u6d3e\u4e86\uff0c\u4e0d\u80fd\u7ee7\u7eed\u53c2\u52a0\u6b64\u6d3b\u52a8"
                    : "BOSS\u6218\u5df2\u7ecf\u7ed3\u675f\u4e86";
            Graphics.get(gl).drawString(gl, message, dialogX + failBg.getWidth() / 2, dialogY + 150, 3, paint);
            paint.setTextSize(15.0f);
            confirmButton.setPosition(defeatBg.getWidth() / 2 + dialogX - confirmButton.getWidth() / 2, defeatBg.getHeight() + dialogY - confirmButton.getHeight() / 2 - 36);
            confirmButton.drawFrame(gl);
        }

        // Moves to state 4 from any state but 2 and 3 once the boss is finished and has no HP
        // data, has HP at 0 or below, or the player is leaving. Example: right after onEnter
        // (state 0) with a boss already killed, the ended notice appears.
        if (state != 2 && state != 3
                && (currentBoss == null || currentBoss.products == null || currentBoss.products[0] == null || currentBoss.products[0].hp <= 0L || currentBoss != null && isLeaving)
                && failBg != null && currentBoss != null && currentBoss.finished) {
            state = 4;
        }
    }

    /**
     * Routes touches by state and returns true when the view takes them. An inactive view passes
     * every touch on, and a pending request swallows every touch.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        boolean handled = true;
        if (!isActive()) {
            handled = false;
        } else if (!requesting) {
            if (rankReady) {
                if ((closeButton == null || !closeButton.onTouch(event)) && rankListView != null) {
                    rankListView.onTouch(event);
                }
            } else {
                if (state == 2) {
                    // Once the boss is finished or the player is leaving, only the confirm button
                    // reacts.
                    if (currentBoss != null && (currentBoss.finished || isLeaving)) {
                        if (confirmButton != null) {
                            confirmButton.onTouch(event);
                        }
                        return handled;
                    }
                    // A tap on the factions' ranking panel (bottom right, drawn outside field mode)
                    // opens its own faction members' damage (onRankTick).
                    if (!isFieldMode && GameUtil.intersects(Graphics.getScreenWidth() - 11 - rankPanelBg.getWidth(), Graphics.getScreenHeight() - 11 - rankPanelBg.getHeight(),
                            rankPanelBg.getWidth(), rankPanelBg.getHeight(), (int) event.getX(), (int) event.getY(), 0, 0)) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            onRankTick();
                        }
                        return handled;
                    }
                    // Any control that takes the touch ends handling: exit, join (with a revive
                    // countdown, outside field mode), confirm (boss dead or finished), or the
                    // auto-fight box or its area.
                    if (exitButton != null && exitButton.onTouch(event)
                            || reviveTimer != null && !isFieldMode && joinButton != null && joinButton.onTouch(event)
                            || (currentBoss != null && currentBoss.products != null && currentBoss.products[0] != null && currentBoss.products[0].hp <= 0L
                            || currentBoss != null && currentBoss.finished) && confirmButton != null && confirmButton.onTouch(event)
                            || showAutoFight && autoFightBox != null && !isFieldMode && (autoFightBox.onTouch(event)
                            || GameUtil.intersects(autoFightBox.getX(), autoFightBox.getY(), autoFightBox.getWidth(), autoFightBox.getHeight(),
                            (int) event.getX(), (int) event.getY(), 0, 0))) {
                        return handled;
                    }
                    // Touch missed the join button, so its pressed look is cleared.
                    if (joinButton != null && !isFieldMode) {
                        joinButton.setPressed(false);
                    }
                    // With auto-fight checked and no revive pending, or once battleEnded is set,
                    // field taps are swallowed.
                    if (autoFightBox != null && autoFightBox.isChecked() && reviveTimer == null || battleEnded) {
                        return handled;
                    }
                } else if (state == 3) {
                    // State 3 takes touches for the result confirm, the skip button or the battle,
                    // and swallows every touch while loading (uiState 1 or 2).
                    if ((uiState == 4 || uiState == 5) && confirmButton != null && confirmButton.onTouch(event)
                            || uiState == 3 && skipButton != null && skipButton.onTouch(event)
                            || battle != null && battle.onTouch(event) || uiState == 1 || uiState == 2) {
                        return handled;
                    }
                } else if (state == 4) {
                    // State 4 swallows every touch; only the confirm button acts on it.
                    if (confirmButton != null && confirmButton.onTouch(event)) {
                        return handled;
                    }
                    return handled;
                }
                // Outside the boss icon area, or with the auto-fight box checked, the touch is
                // passed on and auto-fight is turned off unless the box is checked. A release
                // inside the area toggles auto-fight, or shows a message while reviving.
                if (autoFightBox != null && autoFightBox.isChecked() || touchArea == null
                        || !GameUtil.intersects(touchArea[0], touchArea[1], touchArea[2], touchArea[3], (int) event.getX(), (int) event.getY(), 0, 0)) {
                    if (autoFightBox == null || !autoFightBox.isChecked()) {
                        autoFightOn = false;
                    }
                    handled = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (reviveTimer != null) {
                        MessageBox.show("\u63d0\u793a", "\u590d\u6d3b\u4e2d\uff01", null);
                    } else {
                        autoFightOn = !autoFightOn;
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Empty: no work on resume.
     */
    @Override
    public void onResume() {
    }

    /**
     * Tears the event down: clears the ticket flag and static data, finishes and removes each
     * countdown from DialogManager, releases the group 26 images from both the graphics layer and
     * the app cache, sets LotteryScreen.returnMode from the boss's entry source 1 or 2 (other
     * values leave it unchanged), drops currentBoss and the instance, and re-enables the scene.
     */
    @Override
    public void close() {
        CityScene.getInstance().Ticket = false;
        clearStatic();
        if (reviveTimer != null) {
            DialogManager.getInstance().remove(reviveTimer);
            reviveTimer = null;
        }
        if (reviveCountdown != null) {
            DialogManager.getInstance().remove(reviveCountdown);
            reviveCountdown = null;
        }
        if (battleEvent != null) {
            battleEvent.setFinished(true);
            DialogManager.getInstance().remove(battleEvent);
            battleEvent = null;
        }
        // firstJoin is reset but firstData is not.
        firstJoin = true;
        Graphics.releaseGroup(26);
        App.getInstance().getImageCache().releaseGroup(26);
        if (currentBoss != null) {
            if (currentBoss.entrySource == 2) {
                LotteryScreen.returnMode = 2;
            } else if (currentBoss.entrySource == 1) {
                LotteryScreen.returnMode = 1;
            }
            currentBoss = null;
        }
        instance = null;
        CityScene.getInstance().enabled2 = true;
        if (CityScene.getInstance().checkAccess(72, 0)) {
        }
    }

    /**
     * Sends the join request and the boss data request, each at most once per instance;
     * currentBoss must be set.
     */
    public void sendStartRequests() {
        if (firstJoin) {
            firstJoin = false;
            sendJoinField(currentBoss.id);
        }
        if (firstData) {
            firstData = false;
            requestBossData(currentBoss.id);
        }
    }

    /**
     * Creates the socket listener on first use and returns the same one afterwards.
     */
    public WildBossSocketListener getHelper() {
        if (helper == null) helper = new WildBossSocketListener(this);
        return helper;
    }

    // loads the battle in stages, one stage per call
    public void loadBattle2() {
        // Stage 0 only moves to 20, so the first call does no loading work.
        if (loadStep == 0) {
            loadStep = 20;
        } else if (loadStep == 20) {
            selfBoxes = null;
            battleSelfPos = Formation.getPositions(GameData.getInstance().teamRoles[GameData.selfIndex]);
            battleSelfIds = Formation.getRoleIds(GameData.getInstance().teamRoles[GameData.selfIndex]);
            for (int index = 0; index < battleSelfPos.length; ++index) {
                AttributeNames role = GameData.getInstance().findRoleById(GameData.getInstance().teamRoles, battleSelfIds[index]);
                if (role != null) {
                    DebugLog.print(logTag + "loadBattle() \u6211\u65b9\u9635\u4f4d\u6392\u5e8f\u524d\u6570\u636e\uff0c\u4f4d\u7f6e" + battleSelfPos[index] + "\uff0c\u4ebaid=" + battleSelfIds[index] + "\uff0c\u4eba\u7f16\u53f7=" + role.getNum() + "\uff0c\u4eba\u540d=" + role.name);
                }
            }

            boolean[] occupied = new boolean[9];
            int[] slotIds = new int[9];
            for (int pos = 1; pos <= 9; ++pos) {
                for (int index = 0; index < battleSelfPos.length; ++index) {
                    if (pos == battleSelfPos[index]) {
                        occupied[pos - 1] = true;
                        slotIds[pos - 1] = battleSelfIds[index];
                        break;
                    }
                }
            }
            // Rebuilt in position order from the nine slots; both arrays stay null if no slot is
            // occupied.
            battleSelfPos = null;
            battleSelfIds = null;
            for (int pos = 1; pos <= 9; ++pos) {
                if (occupied[pos - 1]) {
                    battleSelfPos = GameUtil.appendInt(battleSelfPos, pos);
                    battleSelfIds = GameUtil.appendInt(battleSelfIds, slotIds[pos - 1]);
                }
            }
            for (int index = 0; index < battleSelfPos.length; ++index) {
                AttributeNames role = GameData.getInstance().findRoleById(GameData.getInstance().teamRoles, battleSelfIds[index]);
                if (role != null) {
                    DebugLog.print(logTag + "loadBattle() \u6211\u65b9\u9635\u4f4d\u6392\u5e8f\u540e\u6570\u636e\uff0c\u4f4d\u7f6e" + battleSelfPos[index] + "\uff0c\u4ebaid=" + battleSelfIds[index] + "\uff0c\u4eba\u7f16\u53f7=" + role.getNum() + "\uff0c\u4eba\u540d=" + role.name);
                }
            }
            loadStep = 40;
        } else if (loadStep == 40) {
            AttributeNames[] roles = GameData.getInstance().getBattleRolesByIds(GameData.getInstance().teamRoles, battleSelfIds);
            if (roles != null) {
                selfBoxes = new CharacterData[roles.length];
            } else {
                DebugLog.print(logTag + "loadBattle() \u6211\u65b9\u5165\u6218\u4eba\u7269\u4e3a\u7a7a");
            }
            // Active formation is only logged here.
            Formation formation = Formation.getActive(GameData.getInstance().teamRoles[GameData.selfIndex]);
            DebugLog.print(logTag + "loadBattle() \u5f53\u524d\u542f\u7528\u7684\u9635\u6cd5" + formation);
            for (int index = 0; selfBoxes != null && index < selfBoxes.length; ++index) {
                AttributeNames role = roles[index];
                if (role != null) {
                    selfBoxes[index] = new CharacterData();
                    selfBoxes[index].number = role.getNum();
                    selfBoxes[index].name = role.name;
                    selfBoxes[index].prof = role.getProfession();
                    selfBoxes[index].description = AttributeNames.descriptionOf(role.getNum());
                    selfBoxes[index].special = false;
                    selfBoxes[index].level = role.getLevel();
                    selfBoxes[index].initialHp = 0;
                    selfBoxes[index].maxHp = role.maxHp(true, true);
                    selfBoxes[index].hp = role.getCurrentHp();
                    selfBoxes[index].force = role.forceValue();
                    selfBoxes[index].skill = role.skillValue();
                    selfBoxes[index].magic = role.magicValue();
                    selfBoxes[index].speed = role.speedWith(true);
                    selfBoxes[index].mom = role.angerValue();
                    selfBoxes[index].hit = role.hitWith(true);
                    selfBoxes[index].dodge = role.dodgeWith(true);
                    selfBoxes[index].crit = role.critWith(true);
                    selfBoxes[index].tough = role.toughWith(true);
                    selfBoxes[index].blocking = role.blockingWith(true);
                    selfBoxes[index].destroy = role.destroyWith(true);
                    selfBoxes[index].kill = role.killWith(true);
                    selfBoxes[index].commonAtk = role.commonAttack(true);
                    selfBoxes[index].commonDef = role.commonDefense(true);
                    selfBoxes[index].skillAtk = role.skillAttack(true);
                    selfBoxes[index].skillDef = role.skillDefense(true);
                    selfBoxes[index].magicAtk = role.magicAttack(true);
                    selfBoxes[index].magicDef = role.magicDefense(true);
                    selfBoxes[index].skillNum = role.skillNum;
                    selfBoxes[index].skillTable = null;
                    String description = "";
                    if (role.detailLines != null) {
                        for (int line = 0; line < role.detailLines.length; ++line) {
                            description = description + role.detailLines[line] + "\r\n";
                        }
                    }
                    selfBoxes[index].id = description;
                }
            }
            loadStep = 100;
        } else if (loadStep == 100) {
            DebugLog.print(logTag + "loadBattle() \u6211\u65b9\u5165\u6218\u4eba\u7269selfBox=" + selfBoxes);
            DebugLog.print(logTag + "loadBattle() \u6211\u65b9\u5165\u6218\u4eba\u7269battleSelfPos=" + battleSelfPos);
            DebugLog.print(logTag + "loadBattle() \u654c\u65b9enemyBox=" + currentBoss.products);
            DebugLog.print(logTag + "loadBattle() \u654c\u65b9enemyPos=" + enemyPos);
            DebugLog.verbose(logTag, "\u8f7d\u5165\u6218\u6597--wildBossBattleBossLostHp ==\u300b" + lastDamage);
            try {
                JSONArray enemyData = initData.optJSONObject("initdata").optJSONArray("enemybox").optJSONArray(0);
                currentBoss.products[0].hp = enemyData.optInt(5);
                enemyPos = CommonUtil.getIntArray(initData.optJSONObject("initdata"), "enemypos");
                battle = new Battle(Graphics.getScreenWidth(), Graphics.getScreenHeight(), selfBoxes, battleSelfPos, Pet.getMainPetInfo(), currentBoss.products, enemyPos, null, false, battleListener);
                randomSeq = CommonUtil.getIntArray(initData, "random");
                battle.loadInitData(initData.getJSONObject("initdata"), 1);
                StringBuffer buffer = new StringBuffer();
                for (int index = 0; index < randomSeq.length; ++index) {
                    buffer.append(randomSeq[index]);
                    if (index < randomSeq.length - 1) buffer.append(",");
                }
                String content = buffer.toString() + "\r\n" + initData.optString("battledata");
                FileUtil.writeText(battle.logPath + "2.txt", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            uiState = 2;
        }
    }

    /**
     * Starts one battle for the current boss: turns off the scene's enabled2 flag, resets loadStep
     * and uiState and sends the enter request. canEnter blocks repeats until onBattleEnd sets it
     * back.
     */
    public void startBattle() {
        if (canEnter) {
            if (instance != null) {
                CityScene.getInstance().enabled2 = false;
            }
            loadStep = 0;
            uiState = 0;
            canEnter = false;
            sendEnterBattle(currentBoss.id);
        }
    }
}
