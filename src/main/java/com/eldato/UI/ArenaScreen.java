/*
 * Runs the arena screen, a singleton widget that loads data from the server, draws the player's
 * rank, stats, five opponents and battle-log rows with rank-list, reward and rival-info popups,
 * and plays battles. Requests go out through NetRequest with an ArenaResponseListener, pushes
 * arrive through getSocketListener, and draw() picks up pending fields such as pendingPushQueue,
 * pendingLogObj, pendingBattleLog and battleRpJson on the next frame. Callers use
 * getInstance(Context), then loadData(), which blocks until loadState reaches stateLoaded.
 * screenState picks the view and subState the main-panel popup, while loadPhase steps each battle
 * view from loading (1) to the end banner (4 or 5).
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.Battle;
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
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor is private, so the single shared object comes from getInstance(Context) and
 * keeps its loaded data until clearInstance drops it.
 */
public class ArenaScreen extends Widget {
    /**
     * Set by getInstance(Context) and cleared by clearInstance; loadData does nothing while it is
     * null, and openBattleReport writes screenState and loadPhase through it.
     */
    public static ArenaScreen instance;

    /**
     * Shared load progress: stateIdle while loadData runs, stateLoaded is what loadData waits for
     * after sending 901, stateFailed when parsing that reply throws, and stateNone when the screen
     * is ready. draw() renders nothing unless it equals stateNone, and loadData skips its work
     * when it already does.
     */
    static byte loadState;
    /**
     * Column 0 of the "jjcranklist:" section (the stage number); row i lines up with
     * rankStageTypes[i], rankStageNames[i] and rankStageBounds[i], and requestRankStage matches
     * stage ids against it.
     */
    private static int[] rankStageStarts;
    static boolean skipChallengeConfirm;
    /**
     * Rows of {rank, reputation, coins} from jjcrewards.txt, consulted by computeRankReward for
     * ranks of 50 and better.
     */
    private static int[][] rewardTable;
    /**
     * From the "jjcrankstage:" section: rankStageIds[i] is a stage id and rankStageRanges[i] holds
     * its first and last rank; buildRankTabsFor takes the id of the range containing a rank as the
     * number of tabs to build.
     */
    private static int[] rankStageIds;
    private static int[][] rankStageRanges;
    private static String[] rankStageNames;
    /**
     * {start rank, end rank} of each "jjcranklist:" row, sent as the bounds of a 904 request.
     */
    private static int[][] rankStageBounds;
    private static int[] rankStageTypes;
    /**
     * Values of screenState; 4 is also used as a literal for the battle report view. stateReady
     * shares the value 1 with stateLoaded, but the two are compared against different fields.
     */
    static byte stateReady = 1;
    static byte stateReplay = 2;
    static byte stateRecord = 3;
    /**
     * Values of loadState; stateNone (-1) is the ready state that lets draw() run.
     */
    static byte stateIdle = 0;
    static byte stateLoaded = 1;
    private static byte stateFailed = 2;
    static byte stateNone = -1;

    private Image helpIconOverlay;
    Image btnNormal;
    Image btnPressed;
    Image btnNormalFlip;//点击按钮左右翻转
    Image btnPressedFlip;//点击按键左右翻转
    private Image backNormal;
    private Image backPressed;
    Button2 claimButton;
    private Button2 rankButton;
    private Button2 topRightButton;
    Button2 confirmButton;
    Button2 closeButton;
    Button2 refreshButton;//大的刷新按钮
    private Image rankPanelBg;
    private Image logPanelBg;
    private Image[] opponentPortraits;
    private Image loseBanner;
    private Image winBanner;
    private Image tabSelected;
    private Image tabNormal;
    /**
     * Live-challenge setup parsed by parseBattleLog: boxes, positions (enemy positions stored
     * already shifted by 9) and formation id, level and name for each side. The rp-prefixed fields
     * below hold the same for replays, filled by applyReplayData, so replays keep their own copy
     * of boxes, positions and formations.
     */
    private CharacterData[] selfBoxes;//己方战斗箱
    CharacterData[] enemyBoxes;//敌方战斗箱
    private int[] selfPos;//己方位置
    private int[] enemyPos;
    private int selfFormationId;//阵型
    private int selfFormationLevel;//阵型等级
    private int enemyFormationLevel;
    private int enemyFormationId;//敌方阵型
    private String selfFormationName;//阵型名
    private String enemyFormationName;
    private int newRank;
    Button2 outputButton;
    /**
     * Top-left of the help icon, rewritten each frame by draw() and read by onHelpTouched.
     */
    private int[] helpPos;
    /**
     * Screen corner of each opponent portrait as last drawn, indexed like opponentPortraits.
     */
    private int[][] opponentPositions;
    /**
     * One challenge button per opponent slot, five in all, each bound to a ChallengeListener with
     * its slot index.
     */
    private Button2[] challengeButtons;
    AttributeNames role;
    /**
     * Width of one glyph in the digit strip, a tenth of the strip's width.
     */
    private int digitWidth;//数字宽度
    /**
     * Size of the arena background; buildAll gives the widget this size and draw() uses it as the
     * panel size.
     */
    private int panelWidth;
    private int panelHeight;
    Paint paint;
    /**
     * Random sequence ("random") of the live battle, handed to battleView.setBattleRandom when the
     * intro animation ends in loadPhase 2.
     */
    private int[] battleRandom;
    /**
     * Raw opponents JSON; draw() parses it with parseOpponents when hasPendingLogs is set and then
     * clears both.
     */
    String pendingOpponentsJson;
    /**
     * Raw JSON text of a challenge result; drawBattleView parses it in loadPhase 1, clears it and
     * moves to loadPhase 2, so the battle stays in loading until it arrives.
     */
    String pendingBattleLog;
    /**
     * Parallel battle-log columns, newest first: outcome, row id, time in ms, self id, level, self
     * and enemy names. parseLogArray replaces them all, while parseBattleLog and pushBattleLog
     * prepend one row through the prepend helpers.
     */
    private int[] outcomes;
    int[] logRowIds;
    private long[] logTimes;
    private int[] logSelfIds;
    private int[] logLevels;
    private String[] logSelfNames;
    private String[] logEnemyNames;
    /**
     * Touch rectangles {left, top, right, bottom} for at most five visible log rows, rewritten by
     * drawLogs each frame and tested by onRankItemTouch.
     */
    private int[][] logHitRects;
    /**
     * Replay reply polled by drawReplayView and drawRecordView in loadPhase 1; once applied it is
     * set back to null so it is used once.
     */
    JSONObject battleRpJson;
    Battle battleRpView;
    private int[] battleOrderRp;
    private int rpSelfFormationId;
    private int rpEnemyFormationId;
    private int rpSelfFormationLevel;
    private int rpEnemyFormationLevel;
    private CharacterData[] rpSelfBoxes;
    private CharacterData[] rpEnemyBoxes;
    private int[] rpSelfPos;
    private int[] rpEnemyPos;
    private String rpSelfFormationName;
    private String rpEnemyFormationName;
    /**
     * Parallel opponent columns with at most five entries, filled by parseOpponents;
     * opponentPortraits and opponentPositions share their length and index.
     */
    private String[] opponentNames;
    int[] opponentIds;
    private int[] opponentLevels;
    private int[] opponentRealms;
    int[] opponentRanks;
    private int[] opponentPowers;
    /**
     * Tells draw() that pendingOpponentsJson may hold new opponents.
     */
    boolean hasPendingLogs;
    Battle battleView;
    private Image competeBg;
    protected int displayMode;
    private Button2 compareButton;
    Image effectImage;
    /**
     * Set when a battle or push brought a reward; the next stateReady frame releases effectImage,
     * adds bonusA and bonusB to GameData when both are nonzero, and clears it.
     */
    private boolean battleRewardPending;
    private Image ylIcon;//银两图标
    private Image swIcon;//声望图标
    /**
     * List widget of the rank-list popup, rebuilt by buildRankTabs; null while no list has been
     * parsed.
     */
    ButtonListener rankList;
    private String[] rankListNames;
    private int[] rankListScores;
    private int[] rankListLevels;
    private int[] rankListIds;
    private int[] rankListRealms;
    private int[] rankListExtra;
    private int[] rankListPower;
    /**
     * Set by parseRankRewards and cleared by drawRankTabs after it rebuilds rankList, so the
     * widget is built on the drawing thread.
     */
    private boolean rankListDirty;
    /**
     * When rewardLimit is above 0 the reward popup (subState 12) uses the daily background and
     * prints rewardCurrent and rewardLimit; otherwise it uses the battle reward background without
     * numbers.
     */
    int rewardCurrent;
    int rewardLimit;
    private Image dailyRewardBg;//每日奖励背景图
    private Image battleRewardBg;//战斗奖励背景图
    private Image rewardTitle;//标题图片
    private Button2 rewardConfirmButton;
    /**
     * Rival info panel from RivalInfoPanel.show; draw and touch code place the add-friend, extra
     * and back buttons under it once its state is 2.
     */
    RivalInfoPanel challengeDialog;
    Button2 backButton;
    Button2 rivalExtraButton;
    Button2 addFriendButton;
    /**
     * Id of the opponent whose info is open, matched against the GameData friends list to choose
     * the mirrored button images.
     */
    int selectedOpponentId;
    private RankHandler rankHandler;
    JSONObject loadedJson;
    private Image closeNormal;
    private Image closePressed;
    private Image repairNormal;//刷新对战信息按钮
    private Image repairPressed;
    /**
     * Win streak shown on the panel; set from "win" in the arena reply and changed by
     * parseBattleLog, pushBattleLog and the win banner of drawBattleView.
     */
    int winStreak;
    private Image bgFrame;
    Button2 popupCloseButton;
    private Image bgFrame2;
    /**
     * Stage tabs of the rank-list popup, created by buildRankTabsFor with index 0 selected.
     */
    TabButton[] rankTabs;
    /**
     * With blinkAlpha, pulses the help icon: alpha moves by 10 per frame between 25 and 255,
     * rising while blinkUp is true.
     */
    private boolean blinkUp;
    int tabIndex;
    /**
     * Rank-list item background; buildRankTabs sizes the list widget from it.
     */
    Image rankItemBg;
    Image starA;
    Image starB;
    Image starC;
    Image arrowUp;//向上三角
    Image arrowDown;//向下三角
    Image arrowNeutral;//无三角
    private Image bgLeft;//背景左边
    private Image bgRight;//背景右边
    private Image titleImage;
    /**
     * Text renderer taken from gl on the first drawn frame; paint is created together with it.
     */
    Graphics textDrawer;
    /**
     * Log row whose replay drawRecordView is playing; its logSelfIds entry decides which side the
     * end banner treats as the viewer.
     */
    int selectedRowIndex;
    Button2 skipButton;
    /**
     * Raised before each request this class sends; while true onTouch consumes all touches. draw()
     * lowers it after applying pendingLogObj, and releaseWaiting lowers it when the city state is
     * 19.
     */
    public boolean waitingForServer;
    /**
     * Slot of the opponent whose info is open; with selectMode 1, setPendingValue writes into
     * opponentPowers at this index.
     */
    int selectedIndex;
    /**
     * Best rank from the arena reply ("max"), used to size the stage tabs.
     */
    int maxRank;
    /**
     * Battle-log pushes parsed on the socket thread and waiting for draw(); each access holds this
     * list's monitor.
     */
    private final List<JSONArray> pendingPushQueue = new ArrayList<JSONArray>();
    /**
     * Cheap check for draw(); written under the queue's lock together with the queue, so a set
     * flag means pushes are waiting.
     */
    boolean pendingBattleFlag;
    private Image swIconSmall;//小声望图标
    private Image ylIconSmall;//小银两图标
    private Object lockObject;
    UiDialog uiDialog;
    /**
     * While true, the battle views draw uiDialog on top until it reports finished, and onTouch
     * hands every touch to it and consumes the event.
     */
    boolean dialogShowing;
    /**
     * Role ids of the two battle sides as seen by the viewer; selfPid is the player's role when
     * the player took part.
     */
    int selfPid;
    int enemyPid;
    private Image texture_battleTopBar;
    /**
     * Armed by ACTION_DOWN on a log row; an UP or MOVE outside the log viewport disarms it, and an
     * UP while still armed opens the replay confirmation for selectedSlot.
     */
    private boolean challengeFlag;
    /**
     * Set with pendingLogObj; draw() applies the object with applyOpponentData, lowers
     * waitingForServer and clears this, and onTouch consumes touches while it is set.
     */
    boolean pendingLogJson;
    JSONObject pendingLogObj;
    private CharacterData enemyPetData;
    private CharacterData selfPetData;
    /**
     * Five-second countdown added to DialogManager after a live challenge's intro animation; reset
     * instead of recreated when it exists, and dropped when a new battle log is parsed.
     */
    Countdown countdown;
    public Image rankStrLabel;//排行板文字
    public int resultCode;//排行榜数据为空时为 -1
    /**
     * Id of the battle log to fetch with request 908; set by openBattleReport.
     */
    int logId;
    boolean pendingValueSet;
    int selectMode;
    /**
     * View selector, see the state constants; close() sets -1 so no view branch matches.
     */
    byte screenState;
    /**
     * Main panel mode: 10 plain panel, 11 rank-list popup, 12 reward popup, 13 frame only, 14
     * rival info dialog.
     */
    byte subState;
    /**
     * Step of the battle views: 1 loading, 2 intro animation, 3 playing, 4 and 5 finished with the
     * lose or win banner.
     */
    byte loadPhase;
    int battleResult;
    /**
     * When true, drawBattleView rebuilds battleView from the stored boxes instead of using the
     * freshly parsed one, plays no sound, starts no countdown and shows the skip button as soon as
     * the battle is drawn.
     */
    boolean fromCache;
    private Image arenaBg;
    private Image digitSprites;//数字图片
    private Image roleIcon;//角色头像
    private Image helpIcon;
    private int blinkAlpha = 255;
    /**
     * Highlighted log row, -1 for none.
     */
    int selectedSlot = -1;
    private int replayTicks = 0;
    /**
     * Coins (bonusA) and reputation (bonusB) staged by the last challenge, cut down when the coin
     * total would pass 60000 (see parseBattleLog); draw() adds them to GameData once and zeroes
     * them.
     */
    int bonusA = 0;
    int bonusB = 0;
    /**
     * Callback handed to the live battleView; replayListener is given to replay battles.
     */
    ActionCallback battleListener = new ResultChoiceCallback(this);
    protected ActionCallback replayListener = new ChoiceCallback(this);
    int pendingValue = 0;
    Context context;

    /**
     * Resets the shared loadState to stateIdle so a new instance starts unloaded.
     */
    private ArenaScreen(Context context) {
        super(context);
        this.context = context;
        loadState = stateIdle;
    }

    /**
     * Returns {reputation, coins} for the player's current rank, or null when a rank of 50 or
     * better has no row in rewardTable, in which case draw() shows no reward text. Ranks above 50
     * use a formula: coins drop 100 per place below 50 with a floor of 50000, and reputation falls
     * in bands.
     */
    private int[] computeRankReward() {
        int reputation = 300;
        int rank = GameData.getInstance().teamRoles[GameData.selfIndex].jjcRanking;
        // Ranks 50 and better, and any zero or negative rank, come only from the table.
        if (rank <= 50) {
            for (int i = 0; rewardTable != null && i < rewardTable.length; i++) {
                if (rewardTable[i] != null && rewardTable[i][0] == rank) {
                    return new int[]{rewardTable[i][1], rewardTable[i][2]};
                }
            }
            return null;
        }
        // Worked example: rank 120 gives 260000 - 70 * 100 = 253000 coins; the floor of 50000
        // takes over from rank 2150 on.
        int coinsValue = 260000 - (rank - 50) * 100;
        int coins = coinsValue < 50000 ? 50000 : coinsValue;
        // Reputation bands: 51 to 100 gives 340, 101 to 200 gives 320, 201 to 300 keeps 300, 301
        // to 500 gives 280, 501 to 1000 gives 250 and anything worse 200.
        if (rank <= 100) {
            reputation = 340;
        } else if (rank <= 200) {
            reputation = 320;
        } else if (rank > 300) {
            reputation = rank <= 500 ? 280 : rank <= 1000 ? 250 : 200;
        }
        return new int[]{reputation, coins};
    }

    /**
     * Creates the singleton on first use; each call also makes it non-modal and visible again, so
     * reopening shows the same object and whatever data it still holds.
     */
    public static ArenaScreen getInstance(Context context) {
        if (instance == null) {
            instance = new ArenaScreen(context);
        }
        instance.setModal(false);
        instance.setVisible(true);
        return instance;
    }

    /** Arena push code: one battle log row (as in 902) for a fight this role was in. */
    static final int PUSH_BATTLE_LOG = 903;

    /**
     * The push of a new battle log row: queued in arrival order, applied by draw() through
     * pushBattleLog on the next frame.
     */
    public com.eldato.XianMo_OL.ResultListener getSocketListener() {
        return new com.eldato.XianMo_OL.ResultListener() {
            @Override
            public void onEvent(int act, String message, boolean success, long time) {
                // Only act 903 pushes carry battle-log rows; other acts are ignored.
                if (act != PUSH_BATTLE_LOG) {
                    return;
                }
                try {
                    // Parsed here on the socket thread, so bad text is printed and dropped before
                    // it reaches the queue.
                    JSONArray push = new JSONArray(message);
                    // Adding and raising the flag under one lock keeps draw(), which drains under
                    // the same lock, from clearing the flag between the two.
                    synchronized (pendingPushQueue) {
                        pendingPushQueue.add(push);
                        pendingBattleFlag = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Reports only the largest whole unit. For example, 90061 seconds gives 1 day and shows "1天前",
     * and anything under 60 seconds, including timestamps in the future, shows "刚刚". Timestamps
     * are in milliseconds, like GameData.getServerTime().
     */
    private String formatElapsed(long timeStamp) {
        // Whole seconds since the stamp; integer division truncates, so 59999 ms counts as 59 s.
        long ts = (GameData.getServerTime() - timeStamp) / 1000;
        // Minutes and hours are remainders within the larger unit: 3700 s gives 0 days, 1 hour and
        // 1 minute, shown as "1小时前".
        long minutes = ts / 60 % 60;
        long hours = ts / 60 / 60 % 24;
        long days = ts / 60 / 60 / 24;
        return days > 0 ? days + "天前" : (hours > 0 ? hours + "小时前" : (minutes > 0 ? (minutes + "分钟前") : "刚刚"));
    }

    /**
     * Returns the name of the first box whose number is 6 or below, or an empty string when boxes
     * is null or no box qualifies; the replay views print it as a side's label.
     */
    private String findBoxName(CharacterData[] boxes) {
        int i = 0;
        String name = "";
        while ((boxes != null) && (i < boxes.length)) {
            if (boxes[i].number <= 6) {
                name = boxes[i].name;
                break;
            } else {
                i++;
            }
        }
        return name;
    }

    /**
     * Sends act 903 with zone id, server id and rank after the user id (empty when GameData.userId
     * is null); the reply goes to a new ArenaResponseListener. waitingForServer is raised first so
     * touches are held until the reply.
     */
    void sendArenaRank(int zoneId, int serverId, int rank) {
        try {
            waitingForServer = true;
            ByteArrayOutputStream bar = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bar);
            das.writeShort(903);
            das.writeUTF(GameData.userId != null ? GameData.userId : "");
            das.writeInt(zoneId);
            das.writeInt(serverId);
            das.writeInt(rank);
            NetRequest.send(903, bar.toByteArray(), new ArenaResponseListener(this), "发送请求编号 act = 903,人物竞技场排名  = " + rank, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws up to five log rows, each as three text pieces: a time phrase, the other party's name
     * in its own colour, and an ending, with x moving right by each measured width. Rows where the
     * player started the fight read "you challenged NAME and won/lost"; rows where the other party
     * did read "NAME challenged you and failed/won".
     */
    private void drawLogs(int left, int top, GL10 gl) {
        paint.setTextSize(15.0F);
        paint.setFakeBoldText(true);
        int x = left + 47;
        int y = top + 15;
        // Runs over every outcome but draws only indices below 5; y still advances for the rest.
        for (int i = 0; (logSelfNames != null) && (outcomes != null) && i < outcomes.length; i++) {
            if (i < 5) {
                paint.setColor(-2401510);
                // Hit rectangles are created on demand with min(rows, 5) entries, the same sizing
                // parseLogArray uses.
                if (logHitRects == null) {
                    if ((outcomes != null) && (outcomes.length > 5)) {
                        logHitRects = new int[5][4];
                    } else if ((outcomes != null) && (outcomes.length <= 5)) {
                        logHitRects = new int[outcomes.length][4];
                    }
                }
                // Refreshed every frame from the drawn position, 340 px wide and one text line
                // plus 8 px high, so touches follow what is on screen.
                if ((logHitRects != null) && i < logHitRects.length) {
                    logHitRects[i][0] = x - 10;//left
                    logHitRects[i][1] = y - 5;//top
                    logHitRects[i][2] = x - 10 + 340;//right
                    logHitRects[i][3] = y - 5 + GameUtil.textHeight(paint) + 8;//bottom
                }
                // The highlight is filled before the text so the text stays on top of it.
                if (selectedSlot == i) {
                    textDrawer.fillRect(gl, logHitRects[i][0], logHitRects[i][1], 330, GameUtil.textHeight(paint) + 3, -11514804, true);
                }
                if ((logSelfNames[i] != null) && (logEnemyNames[i] != null)) {
                    // The player started this fight, so outcome 1 reads as the player's win.
                    if (logSelfIds[i] == role.getId()) {
                        if (outcomes[i] == 1) {
                            paint.setColor(-2401510);
                            textDrawer.drawText(gl, formatElapsed(logTimes[i]) + "，你向 ", x, y, -2401510, -16777216, 2, 20, paint, 255);
                            int txtW = GameUtil.textWidth(paint, formatElapsed(logTimes[i]) + "，你向");
                            paint.setColor(-7878929);//NAME
                            textDrawer.drawText(gl, logEnemyNames[i], x + txtW, y, -7878929, -16777216, 2, 20, paint, 255);
                            txtW = txtW + GameUtil.textWidth(paint, logEnemyNames[i]);
                            paint.setColor(-2401510);
                            textDrawer.drawText(gl, " 发起挑战，并获得胜利！", x + txtW, y, -2401510, -16777216, 2, 20, paint, 255);
                        } else {
                            paint.setColor(-7303026);
                            textDrawer.drawText(gl, formatElapsed(logTimes[i]) + "，你向 ", x, y, -7303026, -16777216, 2, 20, paint, 255);
                            int txtW = GameUtil.textWidth(paint, formatElapsed(logTimes[i]) + "，你向");
                            paint.setColor(-7878929);//NAME
                            textDrawer.drawText(gl, logEnemyNames[i], x + txtW, y, -7878929, -16777216, 2, 20, paint, 255);
                            txtW = txtW + GameUtil.textWidth(paint, logEnemyNames[i]);
                            paint.setColor(-7303026);
                            textDrawer.drawText(gl, " 发起挑战，以失败告终！", x + txtW, y, -7303026, -16777216, 2, 20, paint, 255);
                        }
                    } else {
                        // The other party started this fight, so outcome 2 is worded as the
                        // challenger's failure.
                        if (outcomes[i] == 2) {
                            paint.setColor(-2401510);
                            textDrawer.drawText(gl, formatElapsed(logTimes[i]) + "，", x, y, -2401510, -16777216, 2, 20, paint, 255);
                            int txtW = GameUtil.textWidth(paint, formatElapsed(logTimes[i]) + "， ");
                            paint.setColor(-7878929);//NAME
                            textDrawer.drawText(gl, logSelfNames[i], x + txtW, y, -7878929, -16777216, 2, 20, paint, 255);
                            txtW = txtW + GameUtil.textWidth(paint, logSelfNames[i]);
                            paint.setColor(-2401510);
                            textDrawer.drawText(gl, " 向你发起挑战，以失败告终！", x + txtW, y, -2401510, -16777216, 2, 20, paint, 255);
                        } else {
                            paint.setColor(-7303026);
                            textDrawer.drawText(gl, formatElapsed(logTimes[i]) + "， ", x, y, -7303026, -16777216, 2, 20, paint, 255);
                            int txtW = GameUtil.textWidth(paint, formatElapsed(logTimes[i]) + "，");
                            paint.setColor(-7878929);//NAME
                            textDrawer.drawText(gl, logSelfNames[i], x + txtW, y, -7878929, -16777216, 2, 20, paint, 255);
                            txtW = txtW + GameUtil.textWidth(paint, logSelfNames[i]);
                            paint.setColor(-7303026);
                            textDrawer.drawText(gl, " 向你发起挑战，并获得胜利！", x + txtW, y, -7303026, -16777216, 2, 20, paint, 255);
                        }
                    }
                }
            }
            // Row pitch is the text height plus 8 px, the same height as the hit rectangles.
            y = y + GameUtil.textHeight(paint) + 8;
        }
    }

    /**
     * Draws the opponent panel: a header with today's remaining challenges out of 15 and today's
     * battle rewards (coins out of 60000, reputation out of 600), then one column per opponent
     * with portrait, rank, name, level and profession, power and a challenge button. Nothing is
     * drawn until opponentNames, opponentPortraits and textPaint all exist.
     */
    private void drawRankPanel(int left, int top, GL10 gl, Paint textPaint) {
        int x = left + 23;
        int y = top + 8;
        if (opponentNames != null && opponentPortraits != null && textPaint != null) {
            textPaint.setTextSize(15.0F);
            textPaint.setColor(-861128);
            // Zero or fewer remaining challenges are shown as "0/15" in a different colour.
            if (GameData.getInstance().jjcAmount <= 0) {
                textPaint.setColor(-1440500);
                textDrawer.drawText(gl, "今日可挑战次数： 0/15", x, y, 20, textPaint);
            } else {
                textPaint.setColor(-861128);
                textDrawer.drawText(gl, "今日可挑战次数： " + GameData.getInstance().jjcAmount + "/15", x, y, -861128, -16777216, 1, 20, textPaint, 255);
            }
            // Advances by the width of the widest count, "15/15", so the next label stays put as
            // the count changes.
            x = x + (GameUtil.textWidth(textPaint, "今日可挑战次数： 15/15") + 12);
            textPaint.setColor(-256);
            textDrawer.drawText(gl, "今日已获得战斗奖励： ", x, y, -861128, -16777216, 1, 20, textPaint, 255);
            y = y + GameUtil.textHeight(textPaint) / 2;
            x = x + (GameUtil.textWidth(textPaint, "今日已获得战斗奖励") + 10);
            // Without the coin icon its number is drawn with no gap; without the reputation icon
            // the reputation number is skipped.
            if (ylIconSmall != null) {
                ylIconSmall.draw(gl, x, y, 6);
                x += ylIconSmall.getWidth() + 4;
            }
            textDrawer.drawText(gl, GameData.getInstance().jjcMoney + "/60000", x, y, -861128, -16777216, 1, 6, textPaint, 255);//银两
            x = GameUtil.textWidth(textPaint, GameData.getInstance().jjcMoney + "/60000") + 4 + x;
            if (swIconSmall != null) {
                swIconSmall.draw(gl, x, y, 6);
                int reputationX = x + (swIconSmall.getWidth() + 4);
                textDrawer.drawText(gl, GameData.getInstance().jjcReputation + "/600", reputationX, y, -861128, -16777216, 1, 6, textPaint, 255);
            }
            for (int i = 0; (opponentPortraits != null) && i < opponentPortraits.length; i++) {
                if (opponentPortraits != null) {
                    // All columns share one row below the header; each column is roleIcon's width
                    // plus 8 px wide.
                    int portraitY = top + 8 + GameUtil.textHeight(textPaint) + 10;
                    int portraitX = left + 8 + (roleIcon.getWidth() + 8) * i;
                    if (opponentPortraits[i] != null) {
                        opponentPortraits[i].drawRegion(gl, 0, 0, opponentPortraits[i].getWidth(), opponentPortraits[i].getHeight(), 0, portraitX, portraitY, 20, 255, 1.0, 1.0);
                        // The portrait's corner is stored for onRankTouch, which hit-tests with
                        // the portrait's size.
                        opponentPositions[i][0] = portraitX;
                        opponentPositions[i][1] = portraitY;
                    }
                    paint.setTextSize(16.0F);
                    paint.setColor(-202454);
                    int textY = roleIcon.getHeight() + portraitY;
                    textDrawer.drawText(gl, "" + opponentRanks[i], roleIcon.getWidth() + portraitX - 5, textY - 3, -202454, -16777216, 40, paint);
                    paint.setTextSize(15.0F);
                    textY += 6;
                    paint.setColor(-1);
                    textDrawer.drawText(gl, "" + opponentNames[i], portraitX + 8, textY, 20, paint);
                    textY += GameUtil.textHeight(paint) + 6;
                    textDrawer.drawText(gl, opponentLevels[i] + "级" + AttributeNames.getProfessionName(opponentRealms[i]), portraitX + 8, textY, 20, paint);
                    textY += GameUtil.textHeight(paint) + 6;
                    textDrawer.drawText(gl, "战力 " + opponentPowers[i], portraitX + 8, textY, 20, paint);
                    int buttonY = GameUtil.textHeight(paint) + 6 + textY;
                    // Challenge buttons are placed and drawn only outside 20:00 to 20:15, the same
                    // times onTouch accepts their touches.
                    if (isOutsideWindow(20, 15) && challengeButtons[i] != null) {
                        challengeButtons[i].setPosition(portraitX, buttonY);
                        challengeButtons[i].draw(gl);
                    }
                }
            }
            // Inside that window a notice says the day's rewards are being counted and challenges
            // reopen at 20:15.
            if (!isOutsideWindow(20, 15)) {
                textDrawer.drawText(gl, "本日竞技场奖励正在统计中，20:15重新开放竞技挑战", left + 296, top + 190, -65536, -16777216, 17, paint);
            }
        }
    }

    /**
     * Reads opponent rows (id at 0, name at 1, level at 2, realm at 3, rank at 4, power at 6) into
     * the opponent columns and reloads portraits. An empty array leaves the previous opponents in
     * place; a parse error is printed and may leave columns half filled. Synchronized on this, as
     * is applyOpponentData, which calls it.
     */
    private synchronized void parseOpponents(String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        try {
            JSONArray openNodeData = new JSONArray(jsonStr);
            if (openNodeData.length() != 0) {
                if (openNodeData.length() <= 5) {
                    opponentNames = new String[openNodeData.length()];
                    opponentIds = new int[openNodeData.length()];
                    opponentLevels = new int[openNodeData.length()];
                    opponentRealms = new int[openNodeData.length()];
                    opponentRanks = new int[openNodeData.length()];
                    opponentPowers = new int[openNodeData.length()];
                } else {
                    opponentNames = new String[5];
                    opponentIds = new int[5];
                    opponentLevels = new int[5];
                    opponentRealms = new int[5];
                    opponentRanks = new int[5];
                    opponentPowers = new int[5];
                }
                // With seven rows only 0 to 4 are read, matching the five challenge buttons built
                // in buildButtons.
                for (int i = 0; (opponentNames != null) && i < opponentNames.length; i++) {
                    JSONArray jsonArray = openNodeData.getJSONArray(i);
                    opponentNames[i] = jsonArray.optString(1);//roleName
                    opponentIds[i] = jsonArray.optInt(0);//roleId
                    opponentLevels[i] = jsonArray.optInt(2);//roleLevel
                    opponentRealms[i] = jsonArray.optInt(3);//roleRealm
                    opponentRanks[i] = jsonArray.optInt(4);//rank
                    opponentPowers[i] = jsonArray.optInt(6);//战力
                }
                // Portraits follow realm, so they are rebuilt from the new realms each time.
                buildOpponentPortraits(opponentRealms);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing; subState 13 only loads bgFrame and calls this.
     */
    private void drawPlaceholder(GL10 gl, int centerX, int baseY) {
    }

    /**
     * Fills the rank-list columns from rows laid out like the opponent rows, with index 5 going to
     * rankListExtra. The old list widget is dropped first; a null or empty array sets resultCode
     * to -1 and leaves no list. On success rankListDirty asks drawRankTabs to build the widget on
     * the next frame.
     */
    void parseRankRewards(JSONArray rewardsArray) {
        rankList = null;
        if ((rewardsArray == null) || (rewardsArray.length() == 0)) {
            resultCode = -1;
        } else {
            try {
                rankListScores = new int[rewardsArray.length()];
                rankListIds = new int[rewardsArray.length()];
                rankListLevels = new int[rewardsArray.length()];
                rankListRealms = new int[rewardsArray.length()];
                rankListNames = new String[rewardsArray.length()];
                rankListExtra = new int[rewardsArray.length()];
                rankListPower = new int[rewardsArray.length()];

                for (int i = 0; i < rewardsArray.length(); i++) {
                    JSONArray rewardInfo = rewardsArray.getJSONArray(i);
                    rankListNames[i] = rewardInfo.optString(1);//roleName
                    rankListIds[i] = rewardInfo.optInt(0);//roleId
                    rankListLevels[i] = rewardInfo.optInt(2);//roleLevel
                    rankListRealms[i] = rewardInfo.optInt(3);//roleRealm
                    rankListScores[i] = rewardInfo.optInt(4);//rank
                    rankListExtra[i] = rewardInfo.optInt(5);
                    rankListPower[i] = rewardInfo.optInt(6);//战力
                }
                rankListDirty = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces all log columns with the server's rows: row id at 0, self id at 1, self name at 2,
     * level at 5, enemy name at 6, outcome at 7 and time at 8. An empty array keeps the current
     * rows, and the hit rectangles are resized to min(rows, 5).
     */
    void parseLogArray(JSONArray logArray, boolean append) {
        try {
            if ((logArray.length() != 0) && (logArray != null)) {
                outcomes = new int[logArray.length()];
                logTimes = new long[logArray.length()];
                logSelfIds = new int[logArray.length()];
                logLevels = new int[logArray.length()];
                logSelfNames = new String[logArray.length()];
                logEnemyNames = new String[logArray.length()];
                logRowIds = new int[logArray.length()];
                for (int i = 0; (logArray != null) && i < logArray.length(); i++) {
                    JSONArray jsonArray = logArray.optJSONArray(i);
                    logRowIds[i] = jsonArray.optInt(0);
                    outcomes[i] = jsonArray.optInt(7);
                    logSelfNames[i] = jsonArray.optString(2);
                    logEnemyNames[i] = jsonArray.optString(6);
                    logLevels[i] = jsonArray.optInt(5);
                    logTimes[i] = jsonArray.optLong(8);
                    logSelfIds[i] = jsonArray.optInt(1);
                }
                if ((outcomes != null) && (outcomes.length > 5)) {
                    logHitRects = new int[5][4];
                } else if ((outcomes != null) && (outcomes.length <= 5)) {
                    logHitRects = new int[outcomes.length][4];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void applyOpponentData(JSONObject testObj) {
        if (testObj != null) {
            // "max" is the best rank and "win" the win streak; missing keys read as 0.
            maxRank = testObj.optInt("max");
            winStreak = testObj.optInt("win");
            if (testObj != null) {
                DebugLog.log("获取竞技场信息", "初始化对手信息 ：" + testObj.optString("opps"));
                // Opponents go through their string form so parseOpponents handles them the same
                // way as pendingOpponentsJson.
                parseOpponents(testObj.optJSONArray("opps").toString());
                parseLogArray(testObj.optJSONArray("logs"), false);
                buildRankTabsFor(maxRank);
            }
        } else {
            // A null object means the refresh gave nothing usable; the message asks the player to
            // try again.
            MessageBox.alert("", "刷新失败，请重新尝试", null);
        }
    }

    /**
     * Loads one head image per realm and allocates a matching opponentPositions array of zeros,
     * which drawRankPanel fills with screen positions.
     */
    private void buildOpponentPortraits(int[] realms) {
        if (realms != null) {
            opponentPortraits = new Image[realms.length];
            opponentPositions = new int[realms.length][2];
            for (int i = 0; i < realms.length; i++) {
                opponentPortraits[i] = AttributeNames.loadRoleHead(realms[i], getScreenId());
            }
        }
    }

    /**
     * Puts value at index 0 and shifts the rest right, growing the array until it holds 5 entries
     * and from then on dropping the last, oldest one: [a,b,c,d,e] with v gives [v,a,b,c,d], and
     * [a,b] gives [v,a,b]. A null array gives a one-element array; an array already longer than 5
     * keeps its length.
     */
    private int[] prependToArray(int[] values, int value) {
        int[] result = null;
        if (values != null) {
            if (values.length < 5) {
                result = new int[values.length + 1];
            } else {
                result = new int[values.length];
            }
            for (int i = 0; i < result.length; i++) {
                if (i == 0) {
                    result[i] = value;
                } else {
                    result[i] = values[i - 1];
                }
            }
        } else if (values == null) {
            result = new int[]{value};
        }
        return result;
    }

    /**
     * Same rule as prependToArray for the long timestamps, so all log columns keep one length.
     */
    private long[] prependToLongArray(long[] values, long value) {
        long[] result;
        if (values == null) {
            result = new long[]{value};
        } else {
            if (values.length < 5) {
                result = new long[values.length + 1];
            } else {
                result = new long[values.length];
            }
            for (int i = 0; i < result.length; i++) {
                if (i == 0) {
                    result[i] = value;
                } else {
                    result[i] = values[i - 1];
                }
            }
        }
        return result;
    }

    /**
     * Builds one CharacterData per JSON row, fills description from its number, clears special,
     * sets initialHp to 0 and stores screenId in actionRange. A row that fails to parse is printed
     * and leaves a default CharacterData in its place, so the result keeps raw's length; a null
     * array gives null.
     */
    public static CharacterData[] parseCharacterArray(JSONArray raw, int screenId) {
        CharacterData[] result;
        if (raw != null) {
            result = new CharacterData[raw.length()];
            for (int i = 0; (result != null) && i < raw.length(); i++) {
                result[i] = new CharacterData();// 角色数据结构
                try {
                    JSONArray rl = raw.optJSONArray(i);
                    result[i].fromJsonArray(rl);// 解析角色属性
                    result[i].description = AttributeNames.descriptionOf(result[i].number);
                    result[i].special = false;
                    result[i].initialHp = 0;
                    result[i].actionRange = screenId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    private String[] prependToStringArray(String[] values, String value) {
        String[] result = null;
        if (values != null) {
            if (values.length < 5) {
                result = new String[values.length + 1];
            } else {
                result = new String[values.length];
            }
            for (int i = 0; i < result.length; i++) {
                if (i == 0) {
                    result[i] = value;
                } else {
                    result[i] = values[i - 1];
                }
            }
        } else if (values == null) {
            result = new String[]{value};
        }
        return result;
    }

    /**
     * Looks up the occurrence-th (0-based) jjcranklist row whose stage number equals stageId and
     * requests that rank range with act 904. Example: with stage column [3, 3, 4], stageId 3 and
     * occurrence 1 pick row 1. Without a match the popup goes back to subState 10 and nothing is
     * sent. resultCode is reset to 0 so an earlier empty result does not linger.
     */
    final void requestRankStage(int occurrence, int stageId) {
        resultCode = 0;
        int startRank = -1;
        int endRank = -1;
        int count = 0;
        try {
            // 取同一阶段中第 occurrence 个排名区间
            for (int i = 0; (rankStageStarts != null) && i < rankStageStarts.length; i++) {
                // Counts only rows of the wanted stage, so occurrence indexes within that stage.
                if (stageId == rankStageStarts[i]) {
                    if (count == occurrence) {
                        if (rankStageBounds != null) {
                            startRank = rankStageBounds[i][0];
                            endRank = rankStageBounds[i][1];
                        }
                        break;
                    }
                    count++;
                }
            }
            DebugLog.log("获取竞技场信息", "排行榜阶段编号" + stageId + " start =" + startRank + "end = " + endRank);
            // An unmatched lookup, or a missing bounds table, leaves both bounds at -1.
            if (startRank <= -1 || endRank <= -1) {
                subState = 10;
                return;
            }
            waitingForServer = true;
            ByteArrayOutputStream bar = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bar);
            das.writeShort(904);// 请求编号
            das.writeUTF(GameData.userId != null ? GameData.userId : "");
            das.writeInt(startRank);
            das.writeInt(endRank);
            NetRequest.send(904, bar.toByteArray(), new ArenaResponseListener(this), "发送请求编号 act = 904,排行榜起始排名  = " + startRank + ",终止排名 = " + endRank, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a challenge result array: prepends its log row, works out which side is the player,
     * updates streak and rank, stages the coin and reputation reward, then builds battleView from
     * the battle object at index 9 and writes its random sequence and battle data to a file. Null
     * input does nothing; a parse error is printed and leaves the fields as far as they got.
     */
    private void parseBattleLog(String netStrData) {
        DebugLog.log("战斗变黑", "netStrData  = " + netStrData);
        if (netStrData != null) {
            try {
                JSONArray jsonArray = new JSONArray(netStrData);
                // 设置日志数据
                logRowIds = prependToArray(logRowIds, jsonArray.optInt(0));
                logSelfIds = prependToArray(logSelfIds, jsonArray.optInt(1));
                logSelfNames = prependToStringArray(logSelfNames, jsonArray.optString(2));
                logLevels = prependToArray(logLevels, jsonArray.optInt(5));
                logEnemyNames = prependToStringArray(logEnemyNames, jsonArray.optString(6));

                // Index 1 holds the challenger's role id; when it is the player, the player is the
                // self side.
                int selfRole = jsonArray.optInt(1);
                if (selfRole == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                    selfPid = selfRole;
                    enemyPid = jsonArray.optInt(5);
                } else {
                    selfPid = jsonArray.optInt(5);
                    enemyPid = selfRole;
                }
                int rank = jsonArray.optInt(3);
                newRank = jsonArray.optInt(4);
                // Outcome 1 lengthens the streak and anything else ends it.
                if (jsonArray.optInt(7) == 1) {
                    winStreak++;
                } else {
                    winStreak = 0;
                }
                // Asks the server for the full log list with act 902.
                requestLogs();
                // A smaller number is a better rank, so the shown rank only moves up here.
                if (rank > newRank) {
                    role.jjcRanking = newRank;
                }
                outcomes = prependToArray(outcomes, jsonArray.optInt(7));
                battleResult = jsonArray.optInt(7);
                logTimes = prependToLongArray(logTimes, jsonArray.optLong(8));
                // Index 9 holds the battle object with "random", "initdata" and the formation
                // keys.
                JSONObject battleData = jsonArray.optJSONObject(9);
                // 获得银两与声望
                if (jsonArray.optInt(10) != 0 && jsonArray.optInt(11) != 0 && GameData.getInstance().jjcMoney < 60000
                        && GameData.getInstance().jjcReputation < 600) {
                    // Reaching here needs both reward amounts nonzero and both daily totals below
                    // their caps of 60000 coins and 600 reputation.
                    if (effectImage != null) {
                        App.getInstance().getImageCache().release(effectImage);
                        effectImage = null;
                    }
                    // When the coins would pass 60000, both amounts are cut to what is left: with
                    // 58000 coins a 5000 reward becomes 2000, and reputation becomes 600 minus the
                    // current total.
                    if ((GameData.getInstance().jjcMoney + jsonArray.optDouble(10)) > 60000.0) {
                        bonusA = 60000 - GameData.getInstance().jjcMoney;
                        bonusB = 600 - GameData.getInstance().jjcReputation;
                    } else {
                        bonusA = jsonArray.optInt(10);
                        bonusB = jsonArray.optInt(11);
                    }
                    // draw() applies bonusA and bonusB on the next stateReady frame.
                    battleRewardPending = true;
                }

                // The previous battle's setup is cleared first, so if a lookup below throws the
                // fields stay empty rather than mixing two battles.
                if ((enemyBoxes != null) || (battleRandom != null)) {
                    battleRandom = null;
                    enemyBoxes = null;
                    selfBoxes = null;
                    enemyPos = null;
                    selfPos = null;
                    selfFormationId = 0;
                    enemyFormationId = 0;
                    selfFormationLevel = 0;
                    enemyFormationLevel = 0;
                    selfFormationName = null;
                    enemyFormationName = null;
                }
                battleRandom = CommonUtil.toIntArray(battleData, "random");
                // getJSONObject and getJSONArray throw when "initdata" or a box list is missing,
                // which ends parsing at that point.
                JSONObject battleInitData = battleData.getJSONObject("initdata");
                enemyBoxes = parseCharacterArray(battleInitData.getJSONArray("enemybox"), getScreenId());
                selfBoxes = parseCharacterArray(battleInitData.getJSONArray("selfbox"), getScreenId());
                enemyPos = CommonUtil.toIntArray(battleInitData, "enemypos");
                selfPos = CommonUtil.toIntArray(battleInitData, "selfpos");
                selfFormationId = battleData.optInt("pfnum");
                enemyFormationId = battleData.optInt("bfnum");
                selfFormationLevel = battleData.optInt("pflv");
                enemyFormationLevel = battleData.optInt("bflv");
                selfFormationName = new Formation(selfFormationId).getName();//阵型名
                enemyFormationName = new Formation(enemyFormationId).getName();
                // A missing pet list leaves the pet null, and Battle receives null for that side.
                enemyPetData = new CharacterData();
                JSONArray petArray1 = battleInitData.optJSONArray("enemypet");
                if (petArray1 != null) {
                    enemyPetData.fromJsonArray(petArray1);
                    enemyPetData.description = Pet.getPetDescription(enemyPetData.number);
                } else {
                    enemyPetData = null;
                }
                selfPetData = new CharacterData();
                JSONArray petArray0 = battleInitData.optJSONArray("selfpet");
                if (petArray0 != null) {
                    selfPetData.fromJsonArray(petArray0);
                    selfPetData.description = Pet.getPetDescription(selfPetData.number);
                } else {
                    selfPetData = null;
                }
                // Enemy slots are moved 9 places on, so slot 0 becomes 9 and slot 8 becomes 17.
                for (int i = 0; (enemyPos != null) && (i < enemyPos.length); i++) {
                    enemyPos[i] = enemyPos[i] + 9;// 对方位置均后移9位
                }
                // The battle reports its end through battleListener; its random sequence is set
                // later, in drawBattleView's loadPhase 2.
                battleView = new Battle(Graphics.screenWidth(), Graphics.screenHeight(), selfBoxes, selfPos, selfPetData, enemyBoxes, enemyPos, enemyPetData, false, battleListener);
                battleView.init(battleData.getJSONObject("initdata"), 1);
                // Written as "3,1,4" for [3, 1, 4], followed by CRLF and the raw "battledata"
                // text.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; (battleRandom != null) && (i < battleRandom.length); i++) {
                    sb.append(battleRandom[i]);
                    if (i < battleRandom.length - 1) {
                        sb.append(",");
                    }
                }
                FileUtil.writeText(battleView.logPath + "2.txt", sb.toString() + "\r\n" + battleData.optString("battledata"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays a battle report for logId (screenState 4). Phase 1 shows the first frame of the city
     * loading animation and builds the replay once battleRpJson arrives; phase 2 plays the
     * animation to its last frame and then starts the battle; phases 3 to 5 draw the battle with
     * both sides' names and formations and, once it ends, the win or lose banner with confirm and
     * compare buttons.
     */
    private void drawReplayView(GL10 gl) {
        if (loadPhase == 1) {
            replayTicks = 0;
            // 播放 loading 动画
            if (CityScene.getInstance().mainAnim != null) {
                // Frame 0 is held during loading; phase 2 then plays the animation from there.
                CityScene.getInstance().mainAnim.setFrame(0);
                short[] frameRect = CityScene.getInstance().mainAnim.getFrameRect();
                if (frameRect != null) {
                    short w = frameRect[2];
                    short h = frameRect[3];
                    // Scales the animation frame to fill the screen: a 400 by 240 frame on an 800
                    // by 480 screen draws at 2.0 in both directions.
                    float sw = (float) Graphics.screenWidth() / w;
                    float sh = (float) Graphics.screenHeight() / h;
                    CityScene.getInstance().mainAnim.drawScaled(gl, sw, sh);
                } else {
                    CityScene.getInstance().mainAnim.draw(gl);
                }
                CityScene.getInstance().drawWaitText(gl, "加载中", false);
            }
            // Runs while competeBg is null: loads the battle images, makes the widget full-screen,
            // clears any old reply, sends request 908 for logId and builds the skip, confirm and
            // compare buttons with their replay listeners.
            if (competeBg == null) {
                competeBg = ImageLoader.load("/ui/competebg.jpg", getScreenId());
                bgLeft = ImageLoader.load("/ui/menu_bg70.png", getScreenId());
                bgRight = ImageLoader.load("/ui/menu_bg71.png", getScreenId());
                btnNormal = ImageLoader.load("/btn/menu_btn01.png", getScreenId());
                btnPressed = ImageLoader.load("/btn/menu_btn01press.png", getScreenId());
                winBanner = ImageLoader.load("/ui/menu_bg68.png", getScreenId());
                loseBanner = ImageLoader.load("/ui/menu_bg67.png", getScreenId());
                texture_battleTopBar = CommonUtil.loadImage((Image) null, "/sys/menu_bg10.png", 10, false);
                setSize(Graphics.screenWidth(), Graphics.screenHeight());
                battleRpJson = null;
                requestBattleReplay(this.logId);
                skipButton = CommonUtil.createSizedButton(getContext(), skipButton, "跳过", btnNormal, btnPressed);
                skipButton.setListener(new LeaveListener(this));
                confirmButton = CommonUtil.createSizedButton(context, rankButton, "确定", btnNormal, btnPressed);
                confirmButton.setListener(new ArenaReplayConfirmListener(this));
                compareButton = CommonUtil.createSizedButton(getContext(), compareButton, "对比", btnNormal, btnPressed);
                compareButton.setListener(new InitLayoutListener(this));
            }
            // The reply is polled each frame; once applied it is cleared so it is used once, and a
            // random battle sound starts.
            if (battleRpJson != null) {
                battleRpView = null;
                applyReplayData(battleRpJson);
                battleRpJson = null;
                loadPhase = 2;
                App.getInstance().playSound(GameData.battleSounds[CommonUtil.randomInt(0, GameData.battleSounds.length - 1)], 100, true);
            }
        } else if (loadPhase == 2) {
            // 播放 loading 收尾动画
            if (CityScene.getInstance().mainAnim != null) {
                short[] frameRect = CityScene.getInstance().mainAnim.getFrameRect();
                if (frameRect != null) {
                    short w = frameRect[2];
                    short h = frameRect[3];
                    float sw = (float) Graphics.screenWidth() / w;
                    float sh = (float) Graphics.screenHeight() / h;
                    CityScene.getInstance().mainAnim.drawScaled(gl, sw, sh);
                } else {
                    CityScene.getInstance().mainAnim.draw(gl);
                }
                // Steps the animation; at its last frame the battle gets its random sequence, the
                // skip button appears and phase 3 begins with the animation rewound.
                CityScene.getInstance().mainAnim.update(true);
                if (CityScene.getInstance().mainAnim.getFrame() >= CityScene.getInstance().mainAnim.getFrameCount() - 1) {
                    if (battleRpView != null && battleOrderRp != null) {
                        battleRpView.setBattleRandom(battleOrderRp);
                    }
                    if (!skipButton.isVisible()) {
                        skipButton.setVisible(true);// 启用跳过按钮
                    }
                    loadPhase = 3;
                    CityScene.getInstance().mainAnim.setFrame(0);
                }
                CityScene.getInstance().drawWaitText(gl, "加载中", true);
            }
        } else if ((loadPhase == 3 || loadPhase == 5 || loadPhase == 4) && battleRpView != null) {
            // 帧率降低一半; a battle over (4, 5: played out or skipped) is not run on
            if (CityScene.frameCounter % 2 == 0 && battleRpView != null && loadPhase == 3) {
                // The battle steps only on even frame counts, so it runs at half the drawing rate,
                // and only in phase 3; in phases 4 and 5 it is drawn without stepping.
                battleRpView.update();
            }
            if (competeBg == null) {
                competeBg = ImageLoader.load("/ui/competebg.jpg", getScreenId());
            }
            // Background, top bar and side plates are drawn before the labels and the battle so
            // they stay underneath.
            competeBg.draw(gl, 0, 0, 20);
            texture_battleTopBar.draw(gl, Graphics.screenWidth() / 2, 0, 17);
            bgLeft.draw(gl, 0, 0, 20);
            paint.setColor(-1);
            bgRight.draw(gl, getWidth(), 0, 24);
            paint.setTextSize(13.0F);
            paint.setColor(-1447870);
            textDrawer.drawText(gl, findBoxName(rpSelfBoxes), getX() + 63, getY() + bgLeft.getHeight() / 2 - 7, 6, paint);
            textDrawer.drawText(gl, "" + findBoxName(rpEnemyBoxes), getX() + getWidth() - 63, getY() + bgLeft.getHeight() / 2 - 7, 10, paint);
            paint.setTextSize(12.0F);
            paint.setColor(-2442679);
            int txtH = GameUtil.textHeight(paint);
            textDrawer.drawText(gl, rpSelfFormationName + rpSelfFormationLevel + "级", getX() + 63, getY() + bgLeft.getHeight() / 2 + txtH - 5, 6, paint);
            textDrawer.drawText(gl, rpEnemyFormationName + rpEnemyFormationLevel + "级", getWidth() - 63, getY() + bgLeft.getHeight() / 2 + txtH - 5, 10, paint);
            paint.setColor(-1);
            // Round 0 is shown as round 1.
            Graphics.of(gl).drawText(gl, "第" + (battleRpView.round == 0 ? 1 : battleRpView.round) + "回合",
                    Graphics.screenWidth() / 2, texture_battleTopBar.getHeight() / 2, 3, paint);
            paint.setTextSize(15.0F);
            battleRpView.draw(gl);
            // The skip button disappears once the battle has ended.
            if (loadPhase != 4 && loadPhase != 5 && skipButton != null) {
                skipButton.setPosition(getX() + getWidth() - btnNormal.getWidth(), getY() + getHeight() - btnNormal.getHeight());
                skipButton.draw(gl);
            }
            // An open dialog takes the place of the end banner and buttons until it finishes.
            if (dialogShowing) {
                if (uiDialog != null) {
                    uiDialog.draw(gl);
                    if (uiDialog.isFinished()) {
                        dialogShowing = false;
                        uiDialog = null;
                    }
                }
            } else if (loadPhase == 5 || loadPhase == 4) {
                if (loadPhase == 5) {
                    winBanner.draw(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, 3);
                } else if (loadPhase == 4) {
                    loseBanner.draw(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, 3);
                }
                if (confirmButton != null) {
                    // Confirm sits a quarter banner width right of centre and compare the same
                    // distance left, both a button height plus 13 px above the banner's bottom
                    // edge.
                    confirmButton.setPosition(getX() + getWidth() / 2 - btnNormal.getWidth() / 2 + winBanner.getWidth() / 4,
                            getY() + getHeight() / 2 + winBanner.getHeight() / 2 - btnNormal.getHeight() - 13);
                    confirmButton.draw(gl);
                }
                if (compareButton != null) {
                    compareButton.setPosition(getX() + getWidth() / 2 - btnNormal.getWidth() / 2 - winBanner.getWidth() / 4,
                            getY() + getHeight() / 2 + winBanner.getHeight() / 2 - btnNormal.getHeight() - 13);
                    compareButton.draw(gl);
                }
            }
        }
    }

    /**
     * Draws the rank-list popup at (x, y): frame, title, close button, the stage tabs labelled 天榜,
     * 地榜, 星榜, 帅榜, 士榜 and 卒榜 by index, the list widget, and the rival info panel with its buttons
     * when one is open. Tabs past index 5 get no label.
     */
    private void drawRankTabs(GL10 gl, int x, int y) {
        if (bgFrame2 != null) {
            int frameW = bgFrame2.getWidth();
            int frameH = bgFrame2.getHeight();
            bgFrame2.drawRegion(gl, 0, 0, frameW, frameH, 0, x, y, 20, 255, 1.0, 1.0);
            titleImage.draw(gl, bgFrame2.getWidth() / 2 + x, y + 15, 3);
            if (popupCloseButton != null) {
                popupCloseButton.setPosition(x + frameW - closeNormal.getWidth(), y);
                popupCloseButton.draw(gl);
            }
            // Tabs start 18 px in and 45 px down and step by the selected tab's width plus 6 px.
            int tabX = x + 18;
            int tabY = y + 45;
            paint.setColor(-1);
            // 绘制标签
            for (int i = 0; (rankTabs != null) && i < rankTabs.length; i++) {
                rankTabs[i].setPosition(tabX, tabY);
                rankTabs[i].draw(gl);
                if (i == 0) {
                    textDrawer.drawText(gl, "天榜", tabX + rankTabs[i].getWidth() / 2, tabY + rankTabs[i].getHeight() / 2, 3, paint);
                } else if (i == 1) {
                    textDrawer.drawText(gl, "地榜", tabX + rankTabs[i].getWidth() / 2, tabY + rankTabs[i].getHeight() / 2, 3, paint);
                } else if (i == 2) {
                    textDrawer.drawText(gl, "星榜", tabX + rankTabs[i].getWidth() / 2, tabY + rankTabs[i].getHeight() / 2, 3, paint);
                } else if (i == 3) {
                    textDrawer.drawText(gl, "帅榜", tabX + rankTabs[i].getWidth() / 2, tabY + rankTabs[i].getHeight() / 2, 3, paint);
                } else if (i == 4) {
                    textDrawer.drawText(gl, "士榜", tabX + rankTabs[i].getWidth() / 2, tabY + rankTabs[i].getHeight() / 2, 3, paint);
                } else if (i == 5) {
                    textDrawer.drawText(gl, "卒榜", tabX + rankTabs[i].getWidth() / 2, tabY + rankTabs[i].getHeight() / 2, 3, paint);
                }
                tabX += tabSelected.getWidth() + 6;
            }
            // The list starts 8 px below the tabs.
            int listY = tabSelected.getHeight() + 8 + tabY;
            // Rebuilding here keeps widget creation on the drawing thread after parseRankRewards
            // marks the data dirty.
            if (rankListDirty) {
                buildRankTabs();
                rankListDirty = false;
            }
            if (rankList != null) {
                rankList.setPosition(x + 18, listY);
                rankList.draw(gl);
            }
            if (challengeDialog != null && challengeDialog.isVisible()) {
                challengeDialog.draw(gl);
            }
            // Only once the panel's state is 2 do the add-friend and extra buttons appear, at a
            // quarter and three quarters of its width, 10 px above its bottom.
            if (challengeDialog != null && challengeDialog.state == 2) {
                boolean isFriend = false;
                for (int i = 0; GameData.getInstance().friends != null && i < GameData.getInstance().friends.length; i++) {
                    if (GameData.getInstance().friends[i] != null && GameData.getInstance().friends[i].getId() == selectedOpponentId) {
                        isFriend = true;
                        break;
                    }
                }
                // An opponent already in the friends list gets the mirrored button images.
                if (isFriend) {
                    addFriendButton.setPressedImage(btnPressedFlip);
                    addFriendButton.setImage(btnNormalFlip);
                } else {
                    addFriendButton.setPressedImage(btnPressed);
                    addFriendButton.setImage(btnNormal);
                }
                if (addFriendButton != null && addFriendButton.isVisible()) {
                    addFriendButton.setPosition(challengeDialog.getX() + challengeDialog.getWidth() / 4 - btnNormal.getWidth() / 2,
                            challengeDialog.getY() + challengeDialog.getHeight() - btnNormal.getHeight() - 10);
                    addFriendButton.draw(gl);
                }
                if (rivalExtraButton != null && rivalExtraButton.isVisible()) {
                    rivalExtraButton.setPosition(challengeDialog.getX() + challengeDialog.getWidth() * 3 / 4 - btnNormal.getWidth() / 2,
                            challengeDialog.getY() + challengeDialog.getHeight() - btnNormal.getHeight() - 10);
                    rivalExtraButton.draw(gl);
                }
                return;
            }
        }
    }

    /**
     * Applies one queued 903 push: prepends its log row, then updates streak and rank. Outcome 1
     * resets the streak, and when index 4 is below index 3 the shown rank becomes index 3 and the
     * arena info is requested again (901); other outcomes lengthen the streak. Each non-empty push
     * marks battleRewardPending, so the next stateReady frame releases effectImage and applies any
     * staged bonus.
     */
    private void pushBattleLog(JSONArray logArray) {
        DebugLog.log("推送战斗日志", "jsonArr = " + logArray);
        try {
            // A null or empty push is ignored.
            if (logArray != null && logArray.length() != 0) {
                logRowIds = prependToArray(logRowIds, logArray.optInt(0));
                logSelfIds = prependToArray(logSelfIds, logArray.optInt(1));
                logSelfNames = prependToStringArray(logSelfNames, logArray.optString(2));
                logLevels = prependToArray(logLevels, logArray.optInt(5));
                logEnemyNames = prependToStringArray(logEnemyNames, logArray.optString(6));
                outcomes = prependToArray(outcomes, logArray.optInt(7));
                logTimes = prependToLongArray(logTimes, logArray.optLong(8));
                int outcome = logArray.optInt(7);
                int currentRank = logArray.optInt(4);
                int previousRank = logArray.optInt(3);
                if (outcome == 1) {
                    // getInstance() returns the static instance, which is this object while it is
                    // the singleton.
                    getInstance().winStreak = 0;
                    if (currentRank < previousRank) {
                        role.jjcRanking = previousRank;
                        battleRewardPending = true;
                        requestArenaInfo();
                    }
                } else {
                    winStreak++;
                }
                battleRewardPending = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds battleRpView from a replay object: result, random sequence, both sides' boxes,
     * positions, pets and formations. The previous replay setup is cleared first; a null or empty
     * object does nothing, and a parse error is printed with the fields as far as they got.
     */
    private void applyReplayData(JSONObject batObj) {
        if (batObj != null && batObj.length() != 0) {
            try {
                if (rpEnemyBoxes != null || battleOrderRp != null) {
                    battleOrderRp = null;
                    rpEnemyBoxes = null;
                    rpSelfBoxes = null;
                    rpEnemyPos = null;
                    rpSelfPos = null;
                    rpSelfFormationLevel = 0;
                    rpEnemyFormationLevel = 0;
                    rpSelfFormationId = 0;
                    rpEnemyFormationId = 0;
                    rpSelfFormationName = null;
                    rpEnemyFormationName = null;
                }
                battleOrderRp = CommonUtil.toIntArray(batObj, "random");
                battleResult = batObj.optInt("result");
                JSONObject initDataObj = batObj.getJSONObject("initdata");
                int selfId = initDataObj.optInt("selfpid");
                // In a battle report the player may be on neither side: the player's role becomes
                // selfPid when present on either side, and otherwise the server's order is kept.
                // Elsewhere selfpid is kept when it is the player and swapped with enemypid
                // otherwise.
                if (screenState == 4) {
                    int enemyId = initDataObj.optInt("enemypid");
                    if (selfId == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                        selfPid = selfId;
                        enemyPid = enemyId;
                    } else if (enemyId == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                        selfPid = enemyId;
                        enemyPid = selfId;
                    } else {
                        selfPid = selfId;
                        enemyPid = enemyId;
                    }
                } else if (selfId == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                    selfPid = selfId;
                    enemyPid = initDataObj.optInt("enemypid");
                } else {
                    selfPid = initDataObj.optInt("enemypid");
                    enemyPid = selfId;
                }
                rpEnemyBoxes = parseCharacterArray(initDataObj.getJSONArray("enemybox"), getScreenId());
                rpSelfBoxes = parseCharacterArray(initDataObj.getJSONArray("selfbox"), getScreenId());
                rpEnemyPos = CommonUtil.toIntArray(initDataObj, "enemypos");
                rpSelfPos = CommonUtil.toIntArray(initDataObj, "selfpos");
                enemyPetData = new CharacterData();
                JSONArray enemyPetArray = initDataObj.optJSONArray("enemypet");
                if (enemyPetArray != null) {
                    enemyPetData.fromJsonArray(enemyPetArray);
                    enemyPetData.description = Pet.getPetDescription(enemyPetData.number);
                } else {
                    enemyPetData = null;
                }
                selfPetData = new CharacterData();
                JSONArray selfPetArray = initDataObj.optJSONArray("selfpet");
                if (selfPetArray != null) {
                    selfPetData.fromJsonArray(selfPetArray);
                    selfPetData.description = Pet.getPetDescription(selfPetData.number);
                } else {
                    selfPetData = null;
                }
                // Formation ids ("pfnum", "bfnum") and levels ("pflv", "bflv") come from the
                // top-level object, not from initdata.
                rpSelfFormationId = batObj.optInt("pfnum");
                rpEnemyFormationId = batObj.optInt("bfnum");
                rpSelfFormationLevel = batObj.optInt("pflv");
                rpEnemyFormationLevel = batObj.optInt("bflv");
                rpSelfFormationName = new Formation(rpSelfFormationId).getName();//阵型名
                rpEnemyFormationName = new Formation(rpEnemyFormationId).getName();
                for (int i = 0; rpEnemyPos != null && i < rpEnemyPos.length; i++) {
                    rpEnemyPos[i] = rpEnemyPos[i] + 9;// 对方位置均后移9位
                }
                DebugLog.log("获取竞技场信息", "battleOrderForRp = " + battleOrderRp + " ,defBattleBoxes = " + rpEnemyBoxes
                        + ",atkBattleBoxes = " + rpSelfBoxes + ",defBattlePos = " + rpEnemyPos + ",atkBattlePos = " + rpSelfPos);
                // Replays report their end through replayListener instead of battleListener.
                battleRpView = new Battle(Graphics.screenWidth(), Graphics.screenHeight(), rpSelfBoxes, rpSelfPos, selfPetData,
                        rpEnemyBoxes, rpEnemyPos, enemyPetData, false, replayListener);
                battleRpView.init(batObj.getJSONObject("initdata"), 1);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; battleOrderRp != null && i < battleOrderRp.length; i++) {
                    sb.append(battleOrderRp[i]);
                    if (i < battleOrderRp.length - 1) {
                        sb.append(",");
                    }
                }
                FileUtil.writeText(battleRpView.logPath + "2.txt", sb.toString() + "\r\n" + batObj.optString("battledata"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the replay of a log row (screenState 3). It follows drawReplayView's phases, except
     * that phase 1 neither loads images nor sends a request and only waits for battleRpJson, and
     * the end banner is chosen from the viewer's side of the selected row.
     */
    private void drawRecordView(GL10 gl) {
        if (loadPhase == 1) {// 数据加载
            if (CityScene.getInstance().mainAnim != null) {
                CityScene.getInstance().mainAnim.setFrame(0);
                short[] frameRect = CityScene.getInstance().mainAnim.getFrameRect();
                if (frameRect != null) {
                    short w = frameRect[2];
                    short h = frameRect[3];
                    float sw = (float) Graphics.screenWidth() / w;
                    float sh = (float) Graphics.screenHeight() / h;
                    CityScene.getInstance().mainAnim.drawScaled(gl, sw, sh);
                } else {
                    CityScene.getInstance().mainAnim.draw(gl);
                }
                CityScene.getInstance().drawWaitText(gl, "加载中", false);
            }
            if (battleRpJson != null) {
                battleRpView = null;
                applyReplayData(battleRpJson);
                battleRpJson = null;
                loadPhase = 2;
                App.getInstance().playSound(GameData.battleSounds[CommonUtil.randomInt(0, GameData.battleSounds.length - 1)], 100, true);
            } else {
                // Until the reply arrives, each frame logs the still-null reply.
                DebugLog.log("竞技场战斗日志", "josnObj_BattleRp  = " + battleRpJson);
            }
        } else if (loadPhase == 2) {
            // 播放 loading 收尾动画
            if (CityScene.getInstance().mainAnim != null) {
                short[] frameRect = CityScene.getInstance().mainAnim.getFrameRect();
                if (frameRect != null) {
                    short w = frameRect[2];
                    short h = frameRect[3];
                    float sw = (float) Graphics.screenWidth() / w;
                    float sh = (float) Graphics.screenHeight() / h;
                    CityScene.getInstance().mainAnim.drawScaled(gl, sw, sh);
                } else {
                    CityScene.getInstance().mainAnim.draw(gl);
                }
                CityScene.getInstance().mainAnim.update(true);
                if (CityScene.getInstance().mainAnim.getFrame() >= CityScene.getInstance().mainAnim.getFrameCount() - 1) {
                    if (battleRpView != null && battleOrderRp != null) {
                        battleRpView.setBattleRandom(battleOrderRp);
                    }
                    if (!skipButton.isVisible()) {
                        skipButton.setVisible(true);// 启用跳过按钮
                    }
                    loadPhase = 3;
                    CityScene.getInstance().mainAnim.setFrame(0);
                }
                CityScene.getInstance().drawWaitText(gl, "加载中", true);
            }
        } else if ((loadPhase == 3 || loadPhase == 5 || loadPhase == 4) && battleRpView != null) {// 播放数据
            if (CityScene.frameCounter % 2 == 0 && battleRpView != null && loadPhase == 3) {
                battleRpView.update();
            }
            if (competeBg == null) {
                competeBg = ImageLoader.load("/ui/competebg.jpg", getScreenId());
            }
            competeBg.draw(gl, 0, 0, 20);
            texture_battleTopBar.draw(gl, Graphics.screenWidth() / 2, 0, 17);
            bgLeft.draw(gl, 0, 0, 20);
            paint.setColor(-1);
            bgRight.draw(gl, getWidth(), 0, 24);
            paint.setTextSize(13.0F);
            paint.setColor(-1447870);
            textDrawer.drawText(gl, findBoxName(rpSelfBoxes), getX() + 63, getY() + bgLeft.getHeight() / 2 - 7, 6, paint);
            textDrawer.drawText(gl, "" + findBoxName(rpEnemyBoxes), getX() + getWidth() - 63, getY() + bgLeft.getHeight() / 2 - 7, 10, paint);
            paint.setTextSize(12.0F);
            paint.setColor(-2442679);
            int txtH = GameUtil.textHeight(paint);
            textDrawer.drawText(gl, rpSelfFormationName + rpSelfFormationLevel + "级", getX() + 63, getY() + bgLeft.getHeight() / 2 + txtH - 5, 6, paint);
            textDrawer.drawText(gl, rpEnemyFormationName + rpEnemyFormationLevel + "级", getWidth() - 63, getY() + bgLeft.getHeight() / 2 + txtH - 5, 10, paint);
            paint.setColor(-1);
            Graphics.of(gl).drawText(gl, "第" + (battleRpView.round == 0 ? 1 : battleRpView.round) + "回合",
                    Graphics.screenWidth() / 2, texture_battleTopBar.getHeight() / 2, 3, paint);
            paint.setTextSize(15.0F);
            battleRpView.draw(gl);
            if (loadPhase != 4 && loadPhase != 5 && skipButton != null) {
                skipButton.setPosition(getX() + getWidth() - btnNormal.getWidth(), getY() + getHeight() - btnNormal.getHeight());
                skipButton.draw(gl);
            }
            if (dialogShowing) {
                if (uiDialog != null) {
                    uiDialog.draw(gl);
                    if (uiDialog.isFinished()) {
                        dialogShowing = false;
                        uiDialog = null;
                    }
                }
            } else if (loadPhase == 5 || loadPhase == 4) {
                // 以查看者一方的胜负选择背景
                if (logSelfIds[selectedRowIndex] == role.getId()) {
                    // The player was the row's self side here, so phase 5 shows the win banner;
                    // when the player was the other side, phase 5 shows the lose banner and phase
                    // 4 the win banner.
                    if (loadPhase == 5) {
                        winBanner.draw(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, 3);
                    } else if (loadPhase == 4) {
                        loseBanner.draw(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, 3);
                    }
                } else if (loadPhase == 5) {
                    loseBanner.draw(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, 3);
                } else if (loadPhase == 4) {
                    winBanner.draw(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, 3);
                }
                if (confirmButton != null) {
                    confirmButton.setPosition(getX() + getWidth() / 2 - btnNormal.getWidth() / 2 + winBanner.getWidth() / 4,
                            getY() + getHeight() / 2 + winBanner.getHeight() / 2 - btnNormal.getHeight() - 13);
                    confirmButton.draw(gl);
                }
                if (compareButton != null) {
                    compareButton.setPosition(getX() + getWidth() / 2 - btnNormal.getWidth() / 2 - winBanner.getWidth() / 4,
                            getY() + getHeight() / 2 + winBanner.getHeight() / 2 - btnNormal.getHeight() - 13);
                    compareButton.draw(gl);
                }
            }
        }
    }

    /**
     * Plays the player's own challenge (screenState 2). Phase 1 shows the loading frame and parses
     * pendingBattleLog once it arrives; phase 2 plays the intro animation, then starts the battle
     * sound and a 5-second countdown unless fromCache; phases 3 to 5 draw the battle and, at the
     * end, the banner with close, confirm, compare and refresh buttons and the reward earned.
     */
    private void drawBattleView(GL10 gl) {
        if (loadPhase == 1) {
            try {
                // 播放 loading 动画
                if (CityScene.getInstance().mainAnim != null) {
                    CityScene.getInstance().mainAnim.setFrame(0);
                    short[] frameInfo = CityScene.getInstance().mainAnim.getFrameRect();
                    if (frameInfo != null) {
                        short w = frameInfo[2];
                        short h = frameInfo[3];
                        float rw = (float) Graphics.screenWidth() / w;
                        float rh = (float) Graphics.screenHeight() / h;
                        CityScene.getInstance().mainAnim.drawScaled(gl, rw, rh);
                    } else {
                        CityScene.getInstance().mainAnim.draw(gl);
                    }
                    CityScene.getInstance().drawWaitText(gl, "加载中", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // 解析数据
                if (pendingBattleLog != null) {
                    // The skip button is hidden while a new battle loads, and the old countdown is
                    // dropped.
                    if (skipButton != null) {
                        skipButton.setVisible(false);
                    }
                    battleView = null;
                    parseBattleLog(pendingBattleLog);
                    countdown = null;
                    pendingBattleLog = null;
                    loadPhase = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (loadPhase == 2) {
            // 播放 loading 收尾动画
            if (CityScene.getInstance().mainAnim != null) {
                short[] frameRect = CityScene.getInstance().mainAnim.getFrameRect();
                if (frameRect != null) {
                    short w = frameRect[2];
                    short h = frameRect[3];
                    float sw = (float) Graphics.screenWidth() / w;
                    float sh = (float) Graphics.screenHeight() / h;
                    CityScene.getInstance().mainAnim.drawScaled(gl, sw, sh);
                } else {
                    CityScene.getInstance().mainAnim.draw(gl);
                }
                CityScene.getInstance().mainAnim.update(true);
                if (CityScene.getInstance().mainAnim.getFrame() >= CityScene.getInstance().mainAnim.getFrameCount() - 1) {
                    // Fresh results start a countdown with ArenaCountdownCallback; an existing
                    // countdown is reset to 5000 ms instead.
                    if (!fromCache) {
                        App.getInstance().playSound(GameData.battleSounds[CommonUtil.randomInt(0, GameData.battleSounds.length - 1)], 100, true);
                        if (countdown == null) {
                            countdown = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), 5000L, new ArenaCountdownCallback(this));
                            DialogManager.getInstance().add(countdown);
                        } else {
                            countdown.reset(5000L);//倒计时
                        }
                    }
                    // Cached mode rebuilds the battle from the stored boxes and positions with
                    // battleListener.
                    if (fromCache) {
                        battleView = new Battle(Graphics.screenWidth(), Graphics.screenHeight(), selfBoxes, selfPos, selfPetData, enemyBoxes, enemyPos, enemyPetData, false, battleListener);
                    }
                    // The random sequence is set only when both sides and their positions were
                    // parsed.
                    if (enemyBoxes != null && selfBoxes != null && selfPos != null && enemyPos != null && battleView != null) {
                        battleView.setBattleRandom(battleRandom);
                    }
                    loadPhase = 3;
                    CityScene.getInstance().mainAnim.setFrame(0);
                }
                CityScene.getInstance().drawWaitText(gl, "加载中", true);
            }
        } else if ((loadPhase == 3) || (loadPhase == 5) || (loadPhase == 4)) {
            // 帧率降低一半; a battle over (4, 5: played out or skipped) is not run on
            if (CityScene.frameCounter % 2 == 0 && battleView != null && loadPhase == 3) {
                battleView.update();
            }
            if (competeBg == null) {
                competeBg = ImageLoader.load("/ui/competebg.jpg", getScreenId());
            }
            competeBg.draw(gl, 0, 0, 20);
            texture_battleTopBar.draw(gl, Graphics.screenWidth() / 2, 0, 17);
            bgLeft.draw(gl, 0, 0, 20);
            paint.setColor(-1);
            bgRight.draw(gl, getWidth(), 0, 24);
            paint.setTextSize(13.0F);
            paint.setColor(-1447870);
            // The left label is the player's name; the right one is the first enemy box numbered 6
            // or below, as in findBoxName.
            textDrawer.drawText(gl, role.name, getX() + 63, getY() + bgLeft.getHeight() / 2 - 7, 6, paint);
            String name = "";
            for (int i = 0; (enemyBoxes != null) && i < enemyBoxes.length; i++) {
                if (enemyBoxes[i].number <= 6) {
                    name = enemyBoxes[i].name;
                    break;
                }
            }
            textDrawer.drawText(gl, "" + name, getWidth() - 63, getY() + bgLeft.getHeight() / 2 - 7, 10, paint);
            paint.setTextSize(12.0F);
            paint.setColor(-2442679);
            int txtH = GameUtil.textHeight(paint);
            // Formation labels are skipped while the names are still null.
            if (selfFormationName != null) {
                textDrawer.drawText(gl, selfFormationName + selfFormationLevel + "级", getX() + 63, getY() + bgLeft.getHeight() / 2 + txtH - 5, 6, paint);
            }
            if (enemyFormationName != null) {
                textDrawer.drawText(gl, enemyFormationName + enemyFormationLevel + "级", getWidth() - 63, getY() + bgLeft.getHeight() / 2 + txtH - 5, 10, paint);
            }
            paint.setTextSize(15.0F);
            if (battleView != null) {
                paint.setColor(-1);
                Graphics.of(gl).drawText(gl, "第" + (battleView.round == 0 ? 1 : battleView.round) + "回合",
                        Graphics.screenWidth() / 2, texture_battleTopBar.getHeight() / 2, 3, paint);
                battleView.draw(gl);
            }
            // Cached mode shows the skip button as soon as the battle is on screen.
            if (fromCache && !skipButton.isVisible()) {
                skipButton.setVisible(true);
            }
            if (skipButton != null && skipButton.isVisible() && (loadPhase != 4 && loadPhase != 5)) {
                skipButton.setPosition(getX() + getWidth() - btnNormal.getWidth(), getY() + getHeight() - btnPressed.getHeight());
                skipButton.draw(gl);
            }
            // While a dialog is open nothing else is drawn this frame.
            if (dialogShowing) {
                if (uiDialog != null) {
                    uiDialog.draw(gl);
                    if (uiDialog.isFinished()) {
                        dialogShowing = false;
                        uiDialog = null;
                        return;
                    }
                }
                return;
            }
            // The banner is centred on the screen.
            int frmX = (Graphics.screenWidth() - winBanner.getWidth()) / 2;
            int frmY = (Graphics.screenHeight() - winBanner.getHeight()) / 2;
            // While the battle runs the refresh button stays hidden, so onTouch ignores it.
            if (loadPhase != 5 && loadPhase != 4) {
                refreshButton.setVisible(false);
                return;
            }
            if (skipButton != null) {
                skipButton.setVisible(false);
            }
            if (loadPhase == 5) {
                winBanner.drawRegion(gl, 0, 0, winBanner.getWidth(), winBanner.getHeight(), 0, frmX, frmY, 20, 255, 1.0, 1.0);
            } else if (loadPhase == 4) {
                loseBanner.drawRegion(gl, 0, 0, winBanner.getWidth(), winBanner.getHeight(), 0, frmX, frmY, 20, 255, 1.0, 1.0);
            }
            closeButton.setPosition(winBanner.getWidth() + frmX - closeNormal.getWidth(), frmY);
            closeButton.draw(gl);
            confirmButton.setPosition(getX() + getWidth() / 2 - btnNormal.getWidth() / 2, winBanner.getHeight() + frmY - btnNormal.getHeight() - 13);
            compareButton.setPosition(getX() + getWidth() / 2 + 25 - winBanner.getWidth() / 2,
                    getY() + getHeight() / 2 + winBanner.getHeight() / 2 - btnNormal.getHeight() - 13);
            refreshButton.setPosition(getX() + getWidth() / 2 - 25 + winBanner.getWidth() / 2 - repairNormal.getWidth(),
                    winBanner.getHeight() + frmY - btnNormal.getHeight() - 13);
            confirmButton.draw(gl);
            refreshButton.draw(gl);
            compareButton.draw(gl);
            paint.setColor(-1);
            refreshButton.setVisible(true);
            // The icons are drawn only while the daily coin total is below 60000.
            if (ylIcon != null && GameData.getInstance().jjcMoney < 60000) {
                ylIcon.draw(gl, frmX + 178 - 10, frmY + 194 + GameUtil.textHeight(paint) / 2, 10);
            }
            if (swIcon != null && GameData.getInstance().jjcMoney < 60000) {
                swIcon.draw(gl, frmX + 315 - 10, frmY + 194 + GameUtil.textHeight(paint) / 2, 10);
            }
            // The win banner shows a fixed "+ 5000" and "+ 50" and resets the streak; the lose
            // banner shows the staged bonusA and bonusB when bonusA is nonzero and the coin total
            // is below 60000.
            if (loadPhase == 5) {
                winStreak = 0;
                if (GameData.getInstance().jjcMoney < 60000) {
                    textDrawer.drawText(gl, "+ 5000", frmX + 178, frmY + 194, 20, paint);
                    textDrawer.drawText(gl, "+ 50", frmX + 315, frmY + 194, 20, paint);
                }
                return;
            }
            if (loadPhase == 4 && GameData.getInstance().jjcMoney < 60000 && bonusA != 0) {
                textDrawer.drawText(gl, "+ " + bonusA, frmX + 178, frmY + 194, 20, paint);
                textDrawer.drawText(gl, "+ " + bonusB, frmX + 315, frmY + 194, 20, paint);
            }
        }
    }

    /**
     * Builds the stage tabs for a rank: the count is the id of the last jjcrankstage row whose
     * range contains the rank, or the last row's id when none does. Example: with a row of id 3
     * covering 101 to 500, rank 250 gives three tabs. Tab 0 gets the selected image, the others
     * the normal one, all sized like the selected tab, and each gets a SlotSelectListener with its
     * index.
     */
    private void buildRankTabsFor(int rank) {
        int tabCount = 0;
        boolean found = false;
        for (int i = 0; rankStageRanges != null && i < rankStageRanges.length; i++) {
            if (rank <= rankStageRanges[i][1] && rank >= rankStageRanges[i][0]) {
                tabCount = rankStageIds[i];
                found = true;
            }
        }
        rankTabs = new TabButton[!found ? rankStageIds[rankStageIds.length - 1] : tabCount];
        for (int i = 0; rankTabs != null && i < rankTabs.length; i++) {
            if (i == 0) {
                rankTabs[i] = CommonUtil.createTab(context, rankTabs[i], tabSelected);
                rankTabs[i].setSize(tabSelected.getWidth(), tabSelected.getHeight());
            } else {
                rankTabs[i] = CommonUtil.createTab(context, rankTabs[i], tabNormal);
                rankTabs[i].setSize(tabSelected.getWidth(), tabSelected.getHeight());
            }
            if (rankTabs[i] != null) {
                rankTabs[i].setListener(new SlotSelectListener(this, i));
            }
        }
    }

    public static ArenaScreen getInstance() {
        return instance;
    }

    /** The menu the city opened the arena from (openUI's param): closing goes back there. */
    public void setResourceId(int menu) {
        setParentMenu(menu);
    }

    /**
     * Marks tab index as selected by swapping images; no other state changes.
     */
    void selectRankTab(int index) {
        for (int i = 0; (rankTabs != null) && i < rankTabs.length; i++) {
            if (i == index) {
                rankTabs[i].setImage(tabSelected);
            } else {
                rankTabs[i].setImage(tabNormal);
            }
        }
    }

    /**
     * Sends act 908 for one battle log; the battle views poll battleRpJson for the result.
     */
    void requestBattleReplay(int logId) {
        try {
            waitingForServer = true;
            ByteArrayOutputStream bar = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bar);
            das.writeShort(908);
            das.writeUTF(GameData.userId != null ? GameData.userId : "");
            das.writeInt(logId);
            String str = "获取战斗日志： 日志ID = " + logId + " 请求编号：908";
            DebugLog.log("获取竞技场信息", str);
            NetRequest.send(908, bar.toByteArray(), new ArenaResponseListener(this), str, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the singleton so the next getInstance(Context) builds a fresh object; the static
     * tables and loadState are kept.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Fills the static stage and reward tables from tab-separated sections: "jjcranklist:" rows
     * give stage number, type, name, start and end rank; "jjcrankstage:" rows give stage id, start
     * rank and last rank; "jjcrewards:" rows give rank, reputation and coins. A stage cell that is
     * not a number makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public static void loadTables() {
        String[][] stageData1 = (String[][]) null;
        String[][] stageData2 = (String[][]) null;
        if (stageData1 == null) {
            String loadedData = GameUtil.readText("/data/jjcranklist.txt");
            stageData1 = GameUtil.parseSection(loadedData, "jjcranklist:", "end", null, "\t");
            stageData2 = GameUtil.parseSection(loadedData, "jjcrankstage:", "end", null, "\t");
        }

        if (stageData2 != null) {
            rankStageIds = null;
            // Ranges are indexed like rankStageIds, which is rebuilt from null with one appended
            // value per row.
            rankStageRanges = new int[stageData2.length][2];
            for (int i = 0; i < stageData2.length; i++) {
                rankStageIds = GameUtil.appendInt(rankStageIds, Integer.parseInt(stageData2[i][0]));
                rankStageRanges[i][0] = Integer.parseInt(stageData2[i][1]);//起始排名
                rankStageRanges[i][1] = Integer.parseInt(stageData2[i][2]);//最大排名
            }
        }

        if (stageData1 != null) {
            rankStageNames = null;
            rankStageBounds = (int[][]) null;
            rankStageTypes = null;
            rankStageStarts = null;
            rankStageBounds = new int[stageData1.length][2];
            for (int i = 0; i < stageData1.length; i++) {
                rankStageStarts = GameUtil.appendInt(rankStageStarts, Integer.parseInt(stageData1[i][0]));//阶段编号
                rankStageTypes = GameUtil.appendInt(rankStageTypes, Integer.parseInt(stageData1[i][1]));
                rankStageNames = GameUtil.appendString(rankStageNames, stageData1[i][2]);//阶段名
                rankStageBounds[i][0] = Integer.parseInt(stageData1[i][3]);//起始排名
                rankStageBounds[i][1] = Integer.parseInt(stageData1[i][4]);//终止排名
            }
        }

        String[][] rewardEntries = GameUtil.parseSection(GameUtil.readText("/data/jjcrewards.txt"), "jjcrewards:", "end", null, "\t");
        if (rewardEntries != null) {
            rewardTable = new int[rewardEntries.length][3];
            for (int i = 0; i < rewardEntries.length; i++) {
                rewardTable[i][0] = GameUtil.toInt(rewardEntries[i][0]);//排名
                rewardTable[i][1] = GameUtil.toInt(rewardEntries[i][1]);//声望
                rewardTable[i][2] = GameUtil.toInt(rewardEntries[i][2]);//铜钱
            }
        }
    }

    /**
     * Creates the buttons from the images buildAll loaded: five challenge buttons, one per
     * opponent slot, plus back, claim, rank, confirm, close, reward-close, refresh and compare.
     * The popup-close, output and skip buttons are made only when missing, and skip starts hidden
     * until a battle needs it.
     */
    private void buildButtons() {
        challengeButtons = new Button2[5];
        for (int i = 0; (challengeButtons != null) && i < challengeButtons.length; i++) {
            challengeButtons[i] = CommonUtil.createSizedButton(context, challengeButtons[i], "挑战", btnNormal, btnPressed);
        }
        topRightButton = CommonUtil.createSizedButton(context, topRightButton, "", backNormal, backPressed);
        if (helpPos == null) {
            helpPos = new int[2];
        }
        claimButton = CommonUtil.createSizedButton(context, claimButton, "领取", btnNormal, btnPressed);
        rankButton = CommonUtil.createSizedButton(context, rankButton, "英雄榜", btnNormal, btnPressed);
        confirmButton = CommonUtil.createSizedButton(context, rankButton, "确定", btnNormal, btnPressed);
        closeButton = CommonUtil.createSizedButton(context, closeButton, "", closeNormal, closePressed);
        rewardConfirmButton = CommonUtil.createSizedButton(context, rewardConfirmButton, "", closeNormal, closePressed);
        refreshButton = CommonUtil.createSizedButton(context, topRightButton, "", repairNormal, repairPressed);
        if (popupCloseButton == null) {
            popupCloseButton = CommonUtil.createSizedButton(context, popupCloseButton, "", closeNormal, closePressed);
        }
        if (outputButton == null) {
            outputButton = CommonUtil.createSizedButton(context, popupCloseButton, "输出", btnNormal, btnPressed);
        }
        if (skipButton == null) {
            skipButton = CommonUtil.createSizedButton(context, skipButton, "跳过", btnNormal, btnPressed);
            skipButton.setVisible(false);
        }
        compareButton = CommonUtil.createSizedButton(context, compareButton, "对比", btnNormal, btnPressed);
        // Must follow the creation above, since binding skips buttons that are still null.
        bindButtonListeners();
    }

    /**
     * Attaches a listener object to each existing button, challenge buttons getting their slot
     * index. drawReplayView later puts new confirm and compare buttons with replay listeners into
     * the same fields. The add-friend button is created here with the normal image for both
     * states; draw code swaps its images per opponent.
     */
    private void bindButtonListeners() {
        if (compareButton != null) {
            compareButton.setListener(new InitLayoutOnceListener(this));
        }
        if (topRightButton != null) {
            topRightButton.setListener(new CloseWindowListener(this));
        }
        if (rankButton != null) {
            rankButton.setListener(new ResetAndStartListener(this));
        }
        if (claimButton != null) {
            claimButton.setListener(new RewardCheckListener(this));
        }
        for (int i = 0; (challengeButtons != null) && i < challengeButtons.length; i++) {
            if (challengeButtons[i] != null) {
                challengeButtons[i].setListener(new ChallengeListener(this, i));
            }
        }
        if (closeButton != null) {
            closeButton.setListener(new ArenaCloseListener(this));
        }
        if (confirmButton != null) {
            confirmButton.setListener(new ConfirmListener2(this));
        }
        if (popupCloseButton != null) {
            popupCloseButton.setListener(new ArenaPopupCloseListener(this));
        }
        if (refreshButton != null) {
            refreshButton.setListener(new StartBattleListener(this));
        }
        if (outputButton != null) {
            outputButton.setListener(new ExitListener(this));
        }
        if (skipButton != null) {
            skipButton.setListener(new BackListener(this));
        }
        if (rewardConfirmButton != null) {
            rewardConfirmButton.setListener(new ResetStateListener(this));
        }
        addFriendButton = CommonUtil.createSizedButton(getContext(), addFriendButton, "加好友", btnNormal, btnNormal);
        addFriendButton.setListener(new AddFriendListener(this));
    }

    /**
     * Sends act 902 for the full battle-log list.
     */
    private void requestLogs() {
        try {
            waitingForServer = true;
            ByteArrayOutputStream bar = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bar);
            das.writeShort(902);// 请求编号 902拉日志
            das.writeUTF(GameData.userId != null ? GameData.userId : "");
            NetRequest.send(902, bar.toByteArray(), new ArenaResponseListener(this), "发送请求编号 act = " + 902, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends act 905 with just the user id.
     */
    final void requestLogRefresh() {
        try {
            waitingForServer = true;
            ByteArrayOutputStream bar = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bar);
            das.writeShort(905);// 请求编号
            das.writeUTF(GameData.userId != null ? GameData.userId : "");
            NetRequest.send(905, bar.toByteArray(), new ArenaResponseListener(this), "发送请求编号 act = " + 905, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rank-list widget, one RankTabEntry per row; the columns share one length from
     * parseRankRewards. The widget is four item backgrounds plus 12 px high, shows four rows and
     * starts at the first row with no scroll.
     */
    private void buildRankTabs() {
        rankList = new ButtonListener(context);
        for (int i = 0; (rankListRealms != null) && i < rankListRealms.length; i++) {
            RankTabEntry entry = new RankTabEntry(this, context, rankListNames[i], rankListRealms[i], rankListScores[i],
                    rankListLevels[i], rankListPower[i], rankListExtra[i], rankListIds[i]);
            rankList.addItem(entry);
        }
        rankList.setSize(rankItemBg.getWidth() + 10, rankItemBg.getHeight() * 4 + 12);
        rankList.setVisibleRows(4);
        rankList.setSelectedIndex(0);
        rankList.setScrollOffset(0);
    }

    /**
     * Switches to the battle report for logId: screenState 4 at loadPhase 1 with no replay view,
     * and loadState stateNone so draw() renders it even if loadData never ran on this instance.
     */
    public void openBattleReport(int logId) {
        DebugLog.log("获取竞技场信息", "观看世界战报：  logID = " + logId);
        instance.screenState = 4;
        instance.loadPhase = 1;
        battleRpView = null;
        loadState = stateNone;
        this.logId = logId;
    }

    @Override
    public void draw(GL10 gl) {
        // Per-frame entry point. Pushes are applied first, then the paint is created, pending
        // opponents and the pending arena object are applied, and only then is the current view
        // drawn, so a frame shows the latest data.
        if (isVisible() && loadState == stateNone) {
            if (pendingBattleFlag) {//竞技场战斗日志数据
                List<JSONArray> pushes;
                synchronized (pendingPushQueue) {
                    // The queue is copied and cleared under its lock and the rows are applied
                    // afterwards, so the socket thread is not held while logs are updated.
                    pushes = new ArrayList<JSONArray>(pendingPushQueue);
                    pendingPushQueue.clear();
                    pendingBattleFlag = false;
                }
                for (JSONArray push : pushes) {
                    pushBattleLog(push);
                }
            }
            // The text drawer needs gl, so it is created on the first frame rather than in
            // buildAll.
            if (this.textDrawer == null) {
                this.textDrawer = Graphics.of(gl);
                paint = CommonUtil.newPaint();
                paint.setAntiAlias(true);
                paint.setFakeBoldText(true);
            }
            if (hasPendingLogs) {
                if (pendingOpponentsJson != null) {
                    parseOpponents(pendingOpponentsJson);
                    pendingOpponentsJson = null;
                }
                hasPendingLogs = false;
            }
            if (pendingLogJson) {
                applyOpponentData(pendingLogObj);
                // The arena object has been applied, so touches are accepted again.
                waitingForServer = false;
                pendingLogJson = false;
            }
            if (screenState == stateReady) {
                if (battleRewardPending) {
                    App.getInstance().getImageCache().release(effectImage);
                    // Staged rewards are added to the daily totals and granted through addMoney
                    // and addReputation, then zeroed so they apply once; with either amount 0
                    // nothing is granted.
                    if ((bonusA != 0) && (bonusB != 0)) {
                        GameData.getInstance().jjcMoney += bonusA;
                        GameData.getInstance().jjcReputation += bonusB;
                        GameData.getInstance().addMoney(903, 1, bonusA);
                        GameData.getInstance().addReputation(903, 1, bonusB);
                        bonusB = 0;
                        bonusA = 0;
                    }
                    effectImage = null;
                    battleRewardPending = false;
                }
                int drawX = getX();
                int drawY = getY();
                // The background depends on the player's camp and is reloaded here after onRelease
                // cleared it.
                if (arenaBg == null) {
                    arenaBg = ImageLoader.load("/ui/arnbg0" + GameData.getInstance().teamRoles[GameData.selfIndex].campId + ".jpg", getScreenId());
                }
                arenaBg.drawRegion(gl, 0, 0, panelWidth, panelHeight, 0, drawX, drawY, 20, 255, 1.0, 1.0);
                if (topRightButton != null) {
                    topRightButton.setPosition(panelWidth + drawX - 15 - backPressed.getWidth(), drawY + 15);
                    topRightButton.draw(gl);
                }
                if (helpIconOverlay != null && helpIcon != null) {
                    // The help icon sits 190 px left of the back button.
                    helpPos[0] = panelWidth + drawX - 15 - backPressed.getWidth() - 190;
                    helpPos[1] = drawY + 15;
                    helpIcon.drawRegion(gl, 0, 0, helpIcon.getWidth(), helpIcon.getHeight(), 0, helpPos[0] + helpIcon.getWidth() / 2,
                            helpPos[1] + backPressed.getHeight() / 2, 3, blinkAlpha, 1.0, 1.0);
                    // 帮助图标闪烁
                    if (blinkUp) {
                        // Alpha climbs and falls in steps of 10: from 255 it reaches 25 in 23
                        // frames and climbs back in 23, a cycle of 46 frames.
                        blinkAlpha = blinkAlpha + 10;
                        if (blinkAlpha >= 255) {
                            blinkUp = false;
                        }
                    } else {
                        blinkAlpha = blinkAlpha - 10;
                        if (blinkAlpha <= 25) {
                            blinkUp = true;
                        }
                    }
                    helpIconOverlay.drawRegion(gl, 0, 0, helpIconOverlay.getWidth(), helpIconOverlay.getHeight(), 0,
                            helpPos[0] + helpIcon.getWidth() / 2, helpPos[1] + backPressed.getHeight() / 2, 3, 255, 1.0, 1.0);
                }
                // 排名
                drawX += 98;
                // The rank starts 98 px right of and 20 px below the panel corner.
                drawY += 20;
                // Ranks up to 999 come from the digit strip: rank 305 splits into [3, 0, 5], and
                // digit d is cut from x = d * digitWidth. Larger ranks are drawn as plain text.
                if (role.jjcRanking <= 999) {
                    int[] digits = splitDigits(role.jjcRanking);
                    for (int i = 0; (digits != null) && (i < countDigits(role.jjcRanking)); i++) {
                        digitSprites.drawRegion(gl, digits[i] * digitWidth, 0, digitWidth, digitSprites.getHeight(), 0, drawX, drawY, 20, 255, 1.0, 1.0);
                        drawX += digitWidth;
                    }
                } else {
                    paint.setTextSize(24.0F);
                    paint.setColor(-10190);
                    textDrawer.drawText(gl, "" + role.jjcRanking, drawX, drawY, -10190, -16777216, 1, 20, paint);
                }
                // Name and stats are stacked down the left column, one text line plus 6 px apart.
                int rx = getX() + 12;
                int ry = getY() + 89;
                paint.setTextSize(18.0F);
                textDrawer.drawText(gl, "" + role.name, rx, ry, -1058213, -13038848, 6, paint);
                ry += GameUtil.textHeight(paint) / 2 + 10;
                paint.setColor(-1);
                paint.setTextSize(15.0F);
                paint.setColor(-1);
                textDrawer.drawText(gl, role.getLevel() + "级" + role.getOwnProfessionName(), rx, ry, 20, paint);
                ry += GameUtil.textHeight(paint) + 6;
                textDrawer.drawText(gl, "声望 " + GameData.getInstance().getReputation(), rx, ry, 20, paint);
                ry += GameUtil.textHeight(paint) + 6;
                textDrawer.drawText(gl, "铜钱 " + GameData.getInstance().getMoney(), rx, ry, 20, paint);
                ry += GameUtil.textHeight(paint) + 6;
                textDrawer.drawText(gl, "金锭 " + GameData.getInstance().getCoin(), rx, ry, 20, paint);
                ry += GameUtil.textHeight(paint) + 6;
                textDrawer.drawText(gl, "连胜 " + winStreak, rx, ry, 20, paint);
                ry += GameUtil.textHeight(paint) + 6;
                textDrawer.drawText(gl, "战力 " + GameData.getInstance().sumPower(GameData.getInstance().teamRoles), rx, ry, 20, paint);
                if (rankButton != null) {
                    // The rank button is anchored 15 px above the panel's bottom; ry then climbs
                    // for the daily note and the claim button above it.
                    ry = getY() + panelHeight - 15 - btnPressed.getHeight();
                    rankButton.setPosition(rx - 3, ry);
                    rankButton.draw(gl);
                }
                ry -= GameUtil.textHeight(paint) + 10;
                paint.setColor(-403444);
                textDrawer.drawText(gl, "每日", rx, ry, 20, paint);
                paint.setColor(-65536);
                textDrawer.drawText(gl, " 20:00 ", rx + GameUtil.textWidth(paint, "每日"), ry, 20, paint);
                paint.setColor(-403444);
                textDrawer.drawText(gl, "结算奖励", rx + GameUtil.textWidth(paint, "每日 20:00 "), ry, 20, paint);
                // 领取按钮
                if (claimButton != null) {
                    // The claim button sits one button height plus 10 px above the daily note.
                    ry -= btnPressed.getHeight() + 10;
                    claimButton.setPosition(rx - 3, ry);
                    claimButton.draw(gl);
                }
                paint.setColor(-861128);
                // The reward lines are stacked upwards from just above the claim button, so that
                // button must exist here.
                int rewardY = claimButton.getY() - 8;
                // A null reward (a rank of 50 or better missing from the table) hides all three
                // reward lines.
                int[] reward = computeRankReward();// 计算排名奖励
                if (reward != null) {
                    paint.setColor(-10420480);
                    String txt = "" + reward[1];
                    textDrawer.drawText(gl, txt, rx, rewardY, 36, paint);
                    paint.setColor(-403444);
                    textDrawer.drawText(gl, "铜钱", GameUtil.textWidth(paint, txt) + rx + 2, rewardY, 36, paint);
                    int reputationY = rewardY - (GameUtil.textHeight(paint) + 4);
                    paint.setColor(-10420480);
                    String reputationTxt = "" + reward[0];
                    textDrawer.drawText(gl, reputationTxt, rx, reputationY, 36, paint);
                    paint.setColor(-403444);
                    textDrawer.drawText(gl, "声望", GameUtil.textWidth(paint, reputationTxt) + rx + 2, reputationY, 36, paint);
                    int titleY = reputationY - (GameUtil.textHeight(paint) + 4);
                    paint.setColor(-403444);
                    textDrawer.drawText(gl, "当前排名奖励：", rx, titleY, 36, paint);
                }
                // The opponent panel starts right of the left column, past a button width, the
                // help icon's width and 40 px of gaps, 8 px above the panel's bottom; the log list
                // is right-aligned with it, 8 px above.
                int panelX = btnPressed.getWidth() + 15 + helpIcon.getWidth() + 25 + rx;
                int panelY = getY() + panelHeight - 8 - rankPanelBg.getHeight();
                drawRankPanel(panelX, panelY, gl, paint);
                int logX = panelX + rankPanelBg.getWidth() - logPanelBg.getWidth();
                int logY = panelY - (logPanelBg.getHeight() + 8);
                // Logs are drawn only when all four of these columns exist.
                if ((outcomes != null) && (logTimes != null) && (logSelfNames != null) && (logEnemyNames != null)) {
                    drawLogs(logX, logY, gl);
                }
                // Popups are drawn after the panel so they cover it.
                if (subState == 13) {
                    if (bgFrame == null) {
                        bgFrame = ImageLoader.load("/ui/menu_bg33.png", getScreenId());
                    }
                    drawPlaceholder(gl, getX() + (Graphics.screenWidth() - bgFrame.getWidth()) / 2, getY() + (Graphics.screenHeight() - bgFrame.getHeight()) / 2);
                }
                if (subState == 11) {
                    if (bgFrame2 == null) {
                        bgFrame2 = ImageLoader.load("/ui/menu_bg39.png", getScreenId());
                    }
                    drawRankTabs(gl, (Graphics.screenWidth() - bgFrame2.getWidth()) / 2, (Graphics.screenHeight() - bgFrame2.getHeight()) / 2);
                }
                paint.setColor(-1);
                if (subState == 12) {
                    if (rewardLimit > 0) {
                        dailyRewardBg.draw(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, 3);
                    } else {
                        battleRewardBg.draw(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, 3);
                    }
                    // The reward popup names the rank the award is for and draws the title and
                    // close button; the counts appear only in the daily variant.
                    String message = "恭喜您获得第" + GameData.getInstance().jjcAwardRanking + "名的奖励";
                    int baseX = getX();
                    textDrawer.drawText(gl, message, getWidth() / 2 + baseX, getY() + getHeight() / 2 - dailyRewardBg.getHeight() / 2 + 55, -256, -16777216, 1, 17, paint);
                    if (rewardTitle != null) {
                        rewardTitle.draw(gl, getX() + getWidth() / 2, getY() + (getHeight() - battleRewardBg.getHeight()) / 2 + 17, 3);
                    }
                    if (rewardConfirmButton != null) {
                        rewardConfirmButton.setPosition(getX() + getWidth() / 2 + battleRewardBg.getWidth() / 2 - closePressed.getWidth(),
                                getY() + getHeight() / 2 - dailyRewardBg.getHeight() / 2);
                        rewardConfirmButton.draw(gl);
                    }
                    if (rewardLimit > 0) {
                        textDrawer.drawText(gl, "" + rewardCurrent, getX() + getWidth() / 2 - battleRewardBg.getWidth() / 2 + 107,
                                getY() + getHeight() / 2 + dailyRewardBg.getHeight() / 2 - 84, 3, paint);
                        textDrawer.drawText(gl, "" + rewardLimit, getX() + getWidth() / 2 - battleRewardBg.getWidth() / 2 + 229,
                                getY() + getHeight() / 2 + dailyRewardBg.getHeight() / 2 - 84, 3, paint);
                    }
                }
                // Rival info dialog: the back button is made on first use; once the panel's state
                // is 2, add-friend (when visible) goes at a quarter width and back at three
                // quarters, or back alone in the middle. A missing panel returns to the plain
                // panel.
                if (subState == 14) {
                    if (challengeDialog != null) {
                        if (backButton == null) {
                            backButton = CommonUtil.createSizedButton(getContext(), backButton, "返回", btnNormal, btnPressed);
                            if (backButton != null) {
                                backButton.setListener(new CancelTradeListener(this));
                            }
                        }
                        challengeDialog.draw(gl);
                        if (challengeDialog.state == 2) {
                            if (addFriendButton != null && addFriendButton.isVisible()) {
                                boolean isFriend = false;
                                for (int i = 0; GameData.getInstance().friends != null && i < GameData.getInstance().friends.length; i++) {
                                    if (GameData.getInstance().friends[i] != null && GameData.getInstance().friends[i].getId() == selectedOpponentId) {
                                        isFriend = true;
                                        break;
                                    }
                                }
                                if (isFriend) {
                                    addFriendButton.setPressedImage(btnPressedFlip);
                                    addFriendButton.setImage(btnNormalFlip);
                                } else {
                                    addFriendButton.setPressedImage(btnPressed);
                                    addFriendButton.setImage(btnNormal);
                                }
                                addFriendButton.setPosition(challengeDialog.getX() + challengeDialog.getWidth() / 4 - btnNormal.getWidth() / 2,
                                        challengeDialog.getY() + challengeDialog.getHeight() - btnNormal.getHeight() - 10);
                                addFriendButton.draw(gl);
                                if (btnNormal != null) {
                                    backButton.setPosition(challengeDialog.getX() + challengeDialog.getWidth() * 3 / 4 - btnNormal.getWidth() / 2,
                                            challengeDialog.getY() + challengeDialog.getHeight() - btnNormal.getHeight() - 10);
                                }
                            } else if (btnNormal != null) {
                                backButton.setPosition(challengeDialog.getX() + challengeDialog.getWidth() / 2 - btnNormal.getWidth() / 2,
                                        challengeDialog.getY() + challengeDialog.getHeight() - btnNormal.getHeight() - 10);
                            }
                            if (backButton != null && backButton.isVisible()) {
                                backButton.draw(gl);
                            }
                        }
                    } else {
                        subState = 10;
                    }
                }
            } else if (screenState == stateReplay) {
                drawBattleView(gl);
            } else if (screenState == stateRecord) {
                drawRecordView(gl);
            } else if (screenState == 4) {
                drawReplayView(gl);
            }
        }
    }

    public void setOutputVisible(boolean visible) {
        if (outputButton != null) {
            outputButton.setVisible(visible);
        }
    }

    /**
     * 当前时间是否在每日 hour 点开始、持续 minutes 分钟的结算时段之外
     */
    public boolean isOutsideWindow(int hour, int minutes) {
        // Example: hour 20 and minutes 15 give a window from 20:00:00 to 20:15:00 counted from
        // CommonUtil.startOfDay(now); a time inside it, both ends included, returns false, and any
        // other time true.
        long now = GameData.getServerTime();
        long start = CommonUtil.startOfDay(now) + hour * 60 * 60 * 1000;
        return now < start || now > minutes * 60 * 1000 + start;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Touch routing: while a reply or the arena object is pending all touches are consumed; an
        // open dialog gets the touch, which is consumed either way; otherwise the current view's
        // controls are tried in order, and any touch while the screen is visible is consumed.
        boolean dispatched = false;
        if (pendingLogJson) {// 协议尚未返回
            dispatched = true;
        } else if (waitingForServer) {// 协议尚未返回
            dispatched = true;
        } else if (dialogShowing) {// 对话框显示
            if ((uiDialog != null) && uiDialog.onTouch(event)) {
                dispatched = true;
            }
            dispatched = true;
        } else {
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            // The log-list area relative to the panel; leaving it on an UP or MOVE disarms a
            // pending replay choice.
            Rect viewport = new Rect(getX() + 429, getY() + 81, getX() + 770, getY() + 222);
            if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE)
                    && !viewport.contains(eventX, eventY) && challengeFlag) {
                challengeFlag = false;
            }
            if (isVisible()) {
                if (screenState == stateReady) {
                    if (subState == 10) {
                        // A DOWN on either of two fixed regions opens an info panel with id -1,
                        // raises waitingForServer and switches to subState 14.
                        if ((GameUtil.hitTest((int) event.getX(), (int) event.getY(), 0, 0, getX() + 10, getY() + 80, 80, 160)
                                || GameUtil.hitTest((int) event.getX(), (int) event.getY(), 0, 0, getX() + 204, getY() + 45, 154, 176))
                                && event.getAction() == MotionEvent.ACTION_DOWN) {
                            waitingForServer = true;
                            challengeDialog = RivalInfoPanel.show(getContext(), -1, null, 0, 0);
                            challengeDialog.setPosition(getX() + getWidth() / 2 - challengeDialog.getWidth() / 2, getY() + getHeight() / 2 - challengeDialog.getHeight() / 2);
                            if (backButton != null) {
                                backButton.setVisible(true);
                            }
                            if (addFriendButton != null) {
                                addFriendButton.setVisible(false);
                            }
                            subState = 14;
                            return true;
                        }
                        if (topRightButton != null && topRightButton.onTouch(event)) {
                            return true;
                        }
                        if (claimButton != null && claimButton.onTouch(event)) {
                            return true;
                        }
                        if (rankButton != null && rankButton.onTouch(event)) {
                            return true;
                        }
                        if (challengeButtons != null) {
                            // Challenge buttons take touches only outside the 20:00 to 20:15
                            // window, as in drawRankPanel.
                            for (int i = 0; isOutsideWindow(20, 15) && opponentPortraits != null && i < opponentPortraits.length; i++) {//逐个检测对手的"挑战"按钮
                                if (challengeButtons[i] != null && challengeButtons[i].onTouch(event)) {
                                    return true;
                                }
                            }
                        }
                        if (helpIcon != null && onHelpTouched(event)) {
                            return true;
                        }
                        // Log rows are handled only inside the viewport.
                        if (viewport != null && viewport.contains(eventX, eventY) && onRankItemTouch(event)) {
                            return true;
                        }
                        // The band 248 to 328 px below the panel top holds the opponent portraits;
                        // onRankTouch reports every touch it gets as handled.
                        if (event.getX() >= 186.0F && event.getY() >= getY() + 248 && event.getX() <= getX() + 186 + 580
                                && event.getY() <= getY() + 248 + 80 && onRankTouch(event)) {
                            return true;
                        }
                    } else if (subState == 11) {
                        // Without a rival panel the popup's close button, tabs and list get the
                        // touch; with one, only its buttons and the panel do.
                        if (challengeDialog == null) {
                            if (popupCloseButton != null && popupCloseButton.onTouch(event)) {
                                return true;
                            }
                            if (rankTabs != null) {
                                for (int i = 0; i < rankTabs.length; i++) {
                                    if (rankTabs[i] != null && rankTabs[i].onTouch(event) && GameUtil.hitTest((int) event.getX(),
                                            (int) event.getY(), 0, 0, rankTabs[i].getX(), rankTabs[i].getY(), rankTabs[i].getWidth(), rankTabs[i].getHeight())) {
                                        return true;
                                    }
                                }
                            }
                            if (rankList != null && GameUtil.hitTest((int) event.getX(), (int) event.getY(), 0, 0, rankList.getX(),
                                    rankList.getY(), rankList.getWidth(), rankList.getHeight()) && rankList.onTouch(event)) {
                                return true;
                            }
                        } else {
                            if (addFriendButton != null && addFriendButton.isVisible() && addFriendButton.onTouch(event)) {
                                return true;
                            }
                            if (rivalExtraButton != null && rivalExtraButton.isVisible() && rivalExtraButton.onTouch(event)) {
                                return true;
                            }
                            if (challengeDialog != null && challengeDialog.isVisible() && challengeDialog.onTouch(event)) {
                                return true;
                            }
                        }
                    } else if (subState == 12) {
                        if (rewardConfirmButton != null && rewardConfirmButton.onTouch(event)) {
                            return true;
                        }
                    } else if (subState == 14) {
                        if (backButton != null && backButton.onTouch(event)) {
                            return true;
                        }
                        if (addFriendButton != null && addFriendButton.isVisible() && addFriendButton.onTouch(event)) {
                            return true;
                        }
                        if (challengeDialog != null && challengeDialog.onTouch(event)) {
                            return true;
                        }
                    }
                } else if (screenState == stateReplay) {
                    // A live battle takes skip and battle touches only in phase 3; phases 1 and 2
                    // ignore touches, and after the end the result buttons take them.
                    if (loadPhase != 4 && loadPhase != 5) {
                        if (loadPhase == 3) {
                            if (skipButton != null && skipButton.isVisible() && skipButton.onTouch(event)) {
                                return true;
                            }
                            if (loadPhase == 3 && battleView != null && battleView.onTouch(event)) {
                                return true;
                            }
                        }
                    } else {
                        if (closeButton != null && closeButton.onTouch(event)) {
                            return true;
                        }
                        if (confirmButton != null && confirmButton.onTouch(event)) {
                            return true;
                        }
                        if (refreshButton != null && refreshButton.isVisible() && refreshButton.onTouch(event)) {
                            return true;
                        }
                        if (compareButton != null && compareButton.isVisible() && compareButton.onTouch(event)) {
                            return true;
                        }
                    }
                } else if (screenState == stateRecord) {
                    if (skipButton != null && skipButton.isVisible() && skipButton.onTouch(event)) {
                        return true;
                    }
                    if (loadPhase == 3 && battleRpView != null && battleRpView.onTouch(event)) {
                    }
                    // After a replay ends only confirm and compare respond.
                    if (loadPhase == 4 || loadPhase == 5) {
                        if (confirmButton != null && confirmButton.onTouch(event)) {
                            return true;
                        }
                        if (compareButton != null && compareButton.isVisible() && compareButton.onTouch(event)) {
                            return true;
                        }
                    }
                } else if (screenState == 4) {
                    if (skipButton != null && skipButton.isVisible() && skipButton.onTouch(event)) {
                        return true;
                    }
                    if (loadPhase == 3 && battleRpView != null && battleRpView.onTouch(event)) {
                    }
                    if (loadPhase == 4 || loadPhase == 5) {
                        if (confirmButton != null && confirmButton.onTouch(event)) {
                            return true;
                        }
                        if (compareButton != null && compareButton.isVisible() && compareButton.onTouch(event)) {
                            return true;
                        }
                    }
                }
                // Reached when nothing above claimed the touch; it is still reported handled so
                // touches do not fall through while the screen is visible.
                dispatched = true;
            }
        }
        // False only when no blocking flag is set and the screen is hidden.
        return dispatched;
    }

    /**
     * Counts decimal digits by dividing by 10 until the quotient reaches 0: 305 gives 3, 0 gives
     * 1, and a negative number gives 1.
     */
    public int countDigits(int n) {
        int result = 0;
        int quotient = n;
        while (((quotient / 10) > 0)) {
            quotient = quotient / 10;
            result++;
        }
        return ++result;
    }

    /**
     * Reports whether an ACTION_UP lands on the help icon, tested as a square of the icon's width
     * from helpPos, and shows help entry 4 when it does.
     */
    public boolean onHelpTouched(MotionEvent event) {
        boolean dispatched = true;
        if ((MotionEvent.ACTION_UP == event.getAction()) && (helpPos != null) && (helpPos[0] <= event.getX())
                && (event.getX() <= helpPos[0] + helpIcon.getWidth()) && (helpPos[1] <= event.getY())
                && (event.getY() <= helpPos[1] + helpIcon.getWidth())) {
            App.getInstance().showHelp(GameData.getInstance().getHelpTitle(4), GameData.getInstance().getHelpText(4));
        } else {
            dispatched = false;
        }
        return dispatched;
    }

    @Override
    public void onRelease() {
        // Frees the screen's image groups (positive and negative screen id) and drops the
        // references, so arenaBg and competeBg are loaded again on demand; the battle views are
        // dropped as well.
        App.getInstance().getImageCache().releaseGroup(getScreenId());
        App.getInstance().getImageCache().releaseGroup(-getScreenId());
        App.getInstance().getImageCache().releaseGroup(getScreenId());
        bgFrame2 = null;
        bgFrame = null;
        arenaBg = null;
        effectImage = null;
        competeBg = null;
        effectImage = null;
        battleRpView = null;
        battleView = null;
    }

    /**
     * Handles log-row touches: DOWN on a row highlights it and arms challengeFlag, MOVE while
     * armed moves the highlight, and UP while armed asks to confirm watching that row's replay.
     * Returns true for a DOWN or MOVE on a row and for the UP that opens the confirmation.
     */
    public boolean onRankItemTouch(MotionEvent event) {
        boolean dispatched = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            for (int i = 0; (logHitRects != null) && i < logHitRects.length; i++) {
                if ((touchX > logHitRects[i][0]) && (touchX < logHitRects[i][2]) && (touchY > logHitRects[i][1]) && (touchY < logHitRects[i][3])) {
                    // Rows without log data can be hit but are not selected.
                    if ((logSelfIds != null) && (i < logSelfIds.length)) {
                        selectedSlot = i;
                        challengeFlag = true;
                    }
                    return true;
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && challengeFlag) {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            for (int i = 0; (logHitRects != null) && i < logHitRects.length; i++) {
                if ((touchX > logHitRects[i][0]) && (touchX < logHitRects[i][2]) && (touchY > logHitRects[i][1]) && (touchY < logHitRects[i][3])) {
                    if ((logSelfIds != null) && (i < logSelfIds.length)) {
                        selectedSlot = i;
                    }
                    return true;
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (challengeFlag) {
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                for (int i = 0; (logHitRects != null) && i < logHitRects.length; i++) {
                    if ((touchX > logHitRects[i][0]) && (touchX < logHitRects[i][2]) && (touchY > logHitRects[i][1])
                            && (touchY < logHitRects[i][3]) && (logSelfIds != null) && (i < logSelfIds.length)) {
                        selectedSlot = i;
                    }
                }
            }
            if (challengeFlag) {
                // The name shown is the other party's: the enemy when the player started the
                // fight, otherwise the challenger.
                String name = logSelfIds[selectedSlot] == role.getId() ? logEnemyNames[selectedSlot] : logSelfNames[selectedSlot];
                // The two callbacks receive the player's answer; challengeFlag is disarmed right
                // after the box opens.
                MessageBox.confirm("竞技场记录", "观看" + formatElapsed(logTimes[selectedSlot]) + "|与 " + name + " 的竞技场战斗回放|是否确定？",
                        new SelectCallback(this), new ClearSelectionCallback(this));
                challengeFlag = false;
                dispatched = true;
            }
        }
        return dispatched;
    }

    /**
     * Splits n into decimal digits, most significant first, filling from the last slot: 305 gives
     * slot 2 = 5, slot 1 = 0, slot 0 = 3.
     */
    public int[] splitDigits(int n) {
        int[] data = new int[countDigits(n)];
        int count = data.length - 1;
        int quotient = n;
        int remainder;
        while (count >= 0) {
            remainder = (quotient / 10);
            data[count] = quotient - remainder * 10;
            quotient = remainder;
            count--;
        }
        return data;
    }

    /**
     * Leaves the arena: resets load and view state, clears opponentNames (which stops the opponent
     * panel from drawing) and the pending arena flag, turns off function 19 in the power panel,
     * returns the city to its saved state (0 when none) and frees images. The singleton itself
     * stays.
     */
    public void close() {
        if (loadedJson != null) {
            loadedJson = null;
        }
        loadState = stateIdle;
        screenState = -1;
        opponentNames = null;
        pendingLogJson = false;
        // Hit rectangles are kept only when they hold five rows.
        if ((logHitRects != null) && (logHitRects.length != 5)) {
            logHitRects = (int[][]) null;
        }
        // Function 19 is the same number releaseWaiting checks as the city state.
        PowerPanel.getCurrent().setFunctionOpen(19, false);
        if (getReturnState() != 0) {
            CityScene.getInstance().state = getReturnState();
        } else {
            CityScene.getInstance().state = 0;
        }
        onRelease();
    }

    /**
     * Loads the tables on first use and each image of the main panel, popups and battle views
     * under this screen's image group, sizes the widget to the background and centres it, then
     * builds the buttons. role must be set first, as loadData does.
     */
    public void buildAll() {
        if (rankStageIds == null) {
            loadTables();
        }
        lockObject = new Object();
        // Mirrored copies of the button images, used for the claim button and for opponents
        // already in the friends list.
        btnNormalFlip = ImageLoader.loadFlipped("/btn/menu_btn01.png", getScreenId(), true);
        btnNormal = ImageLoader.load("/btn/menu_btn01.png", getScreenId());
        btnPressed = ImageLoader.load("/btn/menu_btn01press.png", getScreenId());
        btnPressedFlip = ImageLoader.loadFlipped("/btn/menu_btn01press.png", getScreenId(), true);
        backNormal = ImageLoader.load("/btn/menu_btn_rtn.png", getScreenId());
        backPressed = ImageLoader.load("/btn/menu_btn_rtnpress.png", getScreenId());
        closeNormal = ImageLoader.load("/btn/menu_close.png", getScreenId());
        closePressed = ImageLoader.load("/btn/menu_closepress.png", getScreenId());
        repairNormal = ImageLoader.load("/btn/menu_btn_repup.png", getScreenId());
        repairPressed = ImageLoader.load("/btn/menu_btn_reppress.png", getScreenId());
        swIconSmall = ImageLoader.load("/ui/menu_icon_sw.png", getScreenId());
        ylIconSmall = ImageLoader.load("/ui/menu_icon_yl.png", getScreenId());
        arenaBg = ImageLoader.load("/ui/arnbg0" + GameData.getInstance().teamRoles[GameData.selfIndex].campId + ".jpg", getScreenId());
        rankPanelBg = ImageLoader.load("/ui/menu_arn_bg02.png", getScreenId());
        logPanelBg = ImageLoader.load("/ui/menu_bg53.png", getScreenId());
        digitSprites = ImageLoader.load("/ui/menu_arn_num01.png", getScreenId());
        helpIcon = ImageLoader.load("/ui/menu_help02.png", getScreenId());
        helpIconOverlay = ImageLoader.load("/ui/menu_help01.png", getScreenId());
        competeBg = ImageLoader.load("/ui/competebg.jpg", getScreenId());
        winBanner = ImageLoader.load("/ui/menu_bg68.png", getScreenId());
        loseBanner = ImageLoader.load("/ui/menu_bg67.png", getScreenId());
        bgFrame = ImageLoader.load("/ui/menu_bg33.png", getScreenId());
        bgFrame2 = ImageLoader.load("/ui/menu_bg39.png", getScreenId());
        tabSelected = ImageLoader.load("/ui/menu_bg76slt.png", getScreenId());
        tabNormal = ImageLoader.load("/ui/menu_bg76.png", getScreenId());
        rankItemBg = ImageLoader.load("/ui/menu_bg75.png", getScreenId());
        rankStrLabel = ImageLoader.load("/ui/menu_rank_str.png", getScreenId());
        arrowUp = ImageLoader.load("/ui/menu_dataup.png", getScreenId());
        arrowDown = ImageLoader.load("/ui/menu_datadown.png", getScreenId());
        arrowNeutral = ImageLoader.load("/ui/menu_datainv.png", getScreenId());
        starA = ImageLoader.load("/ui/menu_rank_star01.png", getScreenId());
        starB = ImageLoader.load("/ui/menu_rank_star02.png", getScreenId());
        starC = ImageLoader.load("/ui/menu_rank_star03.png", getScreenId());
        bgLeft = ImageLoader.load("/ui/menu_bg70.png", getScreenId());
        bgRight = ImageLoader.load("/ui/menu_bg71.png", getScreenId());
        titleImage = ImageLoader.load("/ui/menu_tt_22.png", getScreenId());
        ylIcon = ImageLoader.load("/ui/menu_icon_yl.png", getScreenId());
        swIcon = ImageLoader.load("/ui/menu_icon_sw.png", getScreenId());
        dailyRewardBg = ImageLoader.load("/ui/menu_mrflbg.png", getScreenId());
        battleRewardBg = ImageLoader.load("/ui/menu_zxjlbg01.png", getScreenId());
        rewardTitle = ImageLoader.load("/ui/menu_tt_25.png", getScreenId());
        texture_battleTopBar = CommonUtil.loadImage((Image) null, "/sys/menu_bg10.png", 10, false);
        DebugLog.info("竞技场", "texture_battleTopBar = " + texture_battleTopBar);
        // Without a background the panel keeps its previous size.
        if (arenaBg != null) {
            panelWidth = arenaBg.getWidth();
            panelHeight = arenaBg.getHeight();
        }
        setSize(panelWidth, panelHeight);
        setPosition((Graphics.screenWidth() - panelWidth) / 2, (Graphics.screenHeight() - panelHeight) / 2);
        roleIcon = role.loadHeadImage(getScreenId());
        buildButtons();
        // The strip holds ten glyphs side by side, indexed by digits 0 to 9 from splitDigits.
        digitWidth = digitSprites.getWidth() / 10;
    }

    /**
     * Sends act 2202 with a friend's role id.
     */
    public void requestFriendWatch(int friendId) {
        try {
            waitingForServer = true;
            ByteArrayOutputStream bar = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bar);
            das.writeShort(2202);
            das.writeUTF(GameData.userId != null ? GameData.userId : "");
            das.writeInt(friendId);
            String str = "关注：好友ID = " + friendId + " 请求编号：2202";
            DebugLog.log("获取竞技场信息", str);
            NetRequest.send(2202, bar.toByteArray(), new ArenaResponseListener(this), str, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On ACTION_UP over an opponent portrait, opens that opponent's info panel centred on the
     * widget, stores the id and slot, sets selectMode 1 so setPendingValue updates that slot's
     * power, shows back and add-friend and switches to subState 14. Returns true for every event,
     * so onTouch stops here.
     */
    public boolean onRankTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            for (int i = 0; (opponentPositions != null) && i < opponentPositions.length; i++) {
                if ((opponentPositions[i] != null) && (opponentPortraits != null) && (opponentPortraits[i] != null)
                        && (opponentPositions[i][0] <= eventX) && (eventX <= opponentPositions[i][0] + opponentPortraits[i].getWidth())
                        && (opponentPositions[i][1] <= eventY) && (eventY <= opponentPositions[i][1] + opponentPortraits[i].getHeight())) {
                    DebugLog.log("获取竞技场信息", "第" + (i + 1) + "位");
                    if (opponentIds != null) {
                        waitingForServer = true;
                        selectedOpponentId = opponentIds[i];
                        challengeDialog = RivalInfoPanel.show(getContext(), opponentIds[i], null, 0, 0);
                        selectedIndex = i;
                        selectMode = 1;
                        DebugLog.log("获取竞技场信息", "宽：" + challengeDialog.getWidth() + "高：" + challengeDialog.getHeight()
                                + "self " + RivalInfoPanel.getInstance().getHeight());
                        challengeDialog.setPosition(getX() + getWidth() / 2 - challengeDialog.getWidth() / 2, getY() + getHeight() / 2 - challengeDialog.getHeight() / 2);
                        if (backButton != null) {
                            backButton.setVisible(true);
                        }
                        if (addFriendButton != null) {
                            addFriendButton.setVisible(true);
                        }
                        subState = 14;
                    }
                    return true;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Restores the claim button's normal images.
     */
    public void resetClaimButton() {
        if (claimButton != null) {
            claimButton.setImage(btnNormal);
            claimButton.setPressedImage(btnPressed);
        }
    }

    /**
     * With selectMode 1 stores value as the selected opponent's power when that slot exists; with
     * 2 keeps it in pendingValue and raises pendingValueSet; other modes ignore it.
     */
    public void setPendingValue(int value) {
        if (selectMode == 1) {
            if ((opponentPowers != null) && (selectedIndex >= 0)) {
                for (int i = 0; i < opponentPowers.length; i++) {
                    if (i == selectedIndex) {
                        opponentPowers[i] = value;
                        return;
                    }
                }
                return;
            }
        } else if (selectMode == 2) {
            pendingValue = value;
            pendingValueSet = true;
        }
    }

    public int getScreenId() {
        // Image group id used with ImageLoader and released by onRelease.
        return 1019;
    }

    /**
     * Loads the screen before its first draw: sets role, builds images and buttons, requests rank
     * data when the rank is 0 or below and the arena info (901), then waits in 100 ms steps until
     * loadState equals stateLoaded and parses opponents and logs from loadedJson. A parse failure
     * closes the screen; success sets stateNone and shows the plain panel. Does nothing when
     * instance is null or loadState is already stateNone.
     */
    public void loadData() {
        if (instance != null && loadState != stateNone) {
            loadState = stateIdle;//加载阶段
            App.getInstance().getLoadingView().setLoadingPercent(5);
            role = GameData.getInstance().teamRoles[GameData.selfIndex];
            App.getInstance().getLoadingView().setLoadingPercent(10);
            buildAll();
            App.getInstance().getLoadingView().setLoadingPercent(15);
            if (claimButton != null) {
                // Mirrored images on the claim button while GameData.jjcAwardHave is false.
                if (!GameData.getInstance().jjcAwardHave) {
                    claimButton.setImage(instance.btnNormalFlip);
                    claimButton.setPressedImage(instance.btnPressedFlip);
                } else {
                    claimButton.setImage(instance.btnNormal);
                    claimButton.setPressedImage(instance.btnPressed);
                }
            }
            // A rank of 0 or below asks for rank data with act 336 first.
            if (GameData.getInstance().teamRoles[GameData.selfIndex].jjcRanking <= 0) {
                requestRankData();
            }
            App.getInstance().getLoadingView().setLoadingPercent(25);
            App.getInstance().getLoadingView().setLoadNote("联网获取数据中");
            App.getInstance().getLoadingView().setLoadingPercent(35);
            requestArenaInfo();
            App.getInstance().getLoadingView().setLoadingPercent(40);
            // 等待服务器返回竞技场信息
            while (loadState != stateLoaded) {
                try {
                    com.eldato.XianMo_OL.GLGameView.frameLock.wait(100L); // lets the frame lock go, so the reply is handled meanwhile
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            App.getInstance().getLoadingView().setLoadingPercent(60);
            // Reads "max", "win", "opps" and "logs"; getJSONArray throws on a missing key, which
            // turns into stateFailed.
            if (loadedJson != null && loadState == stateLoaded) {
                try {
                    maxRank = instance.loadedJson.optInt("max");
                    winStreak = instance.loadedJson.optInt("win");
                    if (loadedJson != null) {
                        DebugLog.log("获取竞技场信息", "初始化对手信息 ：" + loadedJson.optString("opps"));
                        parseOpponents(loadedJson.getJSONArray("opps").toString());
                        parseLogArray(loadedJson.getJSONArray("logs"), false);
                    }
                    loadState = stateLoaded;
                } catch (Exception e) {
                    loadState = stateFailed;
                    e.printStackTrace();
                }
            }
            App.getInstance().getLoadingView().setLoadingPercent(75);
            // Tabs are built before the failure check.
            buildRankTabsFor(maxRank);
            // On failure close() runs and loading stops there.
            if (loadState == stateFailed) {
                close();
                return;
            }
            App.getInstance().getLoadingView().setLoadingPercent(100);
            // From here draw() renders the main panel.
            loadState = stateNone;//加载完毕
            screenState = stateReady;
            subState = 10;
            DebugLog.log("获取竞技场信息", "loadStep = " + (int) loadState);
        }
    }

    /**
     * Sends act 901, the arena info request loadData sends before waiting and pushBattleLog
     * repeats after a rank change.
     */
    public void requestArenaInfo() {
        try {
            waitingForServer = true;
            ByteArrayOutputStream bar = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bar);
            das.writeShort(901);// 请求编号
            das.writeUTF(GameData.userId != null ? GameData.userId : "");
            NetRequest.send(901, bar.toByteArray(), new ArenaResponseListener(this), "发送请求编号 act = " + 901, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends act 336 with the byte 19; the listener is tagged with requestType 19 as well.
     */
    public void requestRankData() {
        try {
            waitingForServer = true;
            ByteArrayOutputStream bar = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bar);
            das.writeShort(336);
            das.writeUTF(GameData.userId != null ? GameData.userId : "");
            das.writeByte(19);
            ArenaResponseListener arl = new ArenaResponseListener(this);
            arl.requestType = 19;
            NetRequest.send(336, bar.toByteArray(), arl, "发送请求编号 act = " + 336, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public RankHandler getRankHandler() {
        // Creates the RankHandler once and returns the same one afterwards.
        if (rankHandler == null) {
            rankHandler = new RankHandler(this);
        }
        return rankHandler;
    }

    public void releaseWaiting() {
        // Lowers waitingForServer only while the city state is 19.
        if (CityScene.getInstance().state == 19 && waitingForServer) {
            waitingForServer = false;
        }
    }
}
